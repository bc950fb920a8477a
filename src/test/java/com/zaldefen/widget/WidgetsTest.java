package com.zaldefen.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final List<String> calls = new ArrayList<>();

	private void show(View v) {
		activity.setContentView(v, new FrameLayout.LayoutParams(480, 800));
		ShadowLooper.idleMainLooper();
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void slideSwitchTellsOnlyUserChanges() {
		SlideSwitch s = new SlideSwitch(activity);
		s.setOnSwitchChangedListener((obj, status) -> calls.add(obj == s ? "" + status : "?"));
		s.setStatus(true); // a value read from the camera is not sent back
		s.performClick();
		s.performClick();
		assertEquals(List.of("0", "1"), calls);
	}

	@Test
	public void dayCellGivesItsDateAndWeekStartsOnMonday() {
		DateWidgetDayCell cell = new DateWidgetDayCell(activity, 60, 60);
		cell.setItemClick(c -> calls.add(String.format("%tF %<tT", c.getDate())));
		cell.setData(2026, Calendar.JANUARY, 31, false, false, Calendar.FEBRUARY, false);
		cell.setData(2026, Calendar.MARCH, 5, false, false, Calendar.MARCH, false);
		cell.performClick();
		assertEquals(List.of("2026-03-05 00:00:00"), calls);
		assertEquals(Calendar.MONDAY, DayStyle.getWeekDay(0, Calendar.MONDAY));
		assertEquals(Calendar.SUNDAY, DayStyle.getWeekDay(6, Calendar.MONDAY));
	}

	@Test
	public void pullDownPastHeaderRefreshesOnce() {
		PullToRefreshGridView ptr = new PullToRefreshGridView(activity);
		ptr.setOnRefreshListener(() -> calls.add("refresh"));
		show(ptr);
		drag(ptr, 100, 10, 100, 40); // short pull: no refresh
		assertFalse(ptr.isRefreshing());
		drag(ptr, 100, 10, 100, 400);
		assertTrue(ptr.isRefreshing());
		drag(ptr, 100, 10, 100, 400); // ignored while refreshing
		ptr.onRefreshComplete();
		assertFalse(ptr.isRefreshing());
		ptr.setRefreshing(); // shown by the owner, does not call back
		assertEquals(List.of("refresh"), calls);
	}

	@Test
	public void swipeLeftOffersRowRightTakesBack() {
		SlideCutListView list = new SlideCutListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setRemoveListener((isTouch, position) -> calls.add(isTouch + ":" + position));
		show(list);
		View row1 = list.getChildAt(1);
		float y = row1.getTop() + row1.getHeight() / 2f;
		drag(list, 400, y, 100, y);
		drag(list, 100, y, 400, y);
		drag(list, 200, y, 205, y + 200); // a vertical move is no swipe
		assertEquals(List.of("true:1", "false:1"), calls);
	}

	@Test
	public void loaderTimesOutOnlyWhenStillShowing() {
		SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE).setTitleText("wait");
		dlg.startToLoad(() -> calls.add("timeout"), 1000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(dlg.isShowing());
		dlg.startToLoad(() -> calls.add("late"), 1000);
		dlg.dismiss(); // the load ended first
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(List.of("timeout"), calls);
	}
}
