/*
 * Drives EventListActivity the way it is reached from PlayerActivity. Setup starts a Camera on
 * Camera.PORT, opens the player, waits for it to connect, taps its event button and builds the
 * list from the Intent the player started. It then waits until the grid shows three rows. The
 * tests read rows through grid() and text(), press footer buttons through tap(), and check both
 * the screen and camera.events. Tests delete, lock and format the camera's clips, so held is a
 * copy taken in setup and leave() puts it back, and every test starts from the same three clips.
 */
package com.zaldefen.ulife.ui;

import static com.zaldefen.ulife.ui.MainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.widget.DateWidgetDayCell;
import com.zaldefen.widget.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Camera;

/** The recorded events as a user reaches them: the player's event button, on the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the other camera tests: one camera on its port
public class EventListActivityTest {
	Camera camera;
	/**
	 * Copy of camera.events made in setup and written back in leave(), so the clips a test
	 * deletes, renames or formats away come back for the next one.
	 */
	Map<String, byte[]> held;
	ActivityController<PlayerActivity> player;
	ActivityController<EventListActivity> ctl;
	EventListActivity list;
	/**
	 * Eight digits, year then month then day, the form the camera's clip names start with, as in
	 * today + "0800000aa0002.mp4".
	 */
	String today = String.format("%tY%<tm%<td", Calendar.getInstance());

	@Before
	public void openFromThePlayer() throws Exception {
		// A fresh temporary directory with a trailing separator, so the download test's file path
		// built as workingPath + "POE_Event" lands inside it.
		AppData.workingPath = java.nio.file.Files.createTempDirectory("events") + File.separator; // no card in Robolectric
		camera = Camera.start(Camera.PORT, null);
		held = new TreeMap<String, byte[]>(camera.events);
		// When camera.id is null a fixed id is sent instead; the url points the player at the
		// camera's local port, and "state" true opens it as online.
		Intent open = new Intent().putExtra("id", camera.id == null ? "8000000000000041" : camera.id)
				.putExtra("url", "ssp://127.0.0.1:" + Camera.PORT).putExtra("state", true).putExtra("name", "Hall");
		player = Robolectric.buildActivity(PlayerActivity.class, open).setup();
		// connected is a private field, so it is read reflectively; waitFor idles the main looper
		// between polls, which lets the player's connection callbacks run.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(player.get(), "connected"));
		player.get().findViewById(R.id.img_btn_event).performClick();
		// Robolectric only records the Intent that the click starts, so the list is built from it
		// by hand, with the player paused first as it would be once covered.
		Intent events = shadowOf(player.get()).getNextStartedActivity();
		player.pause();
		ctl = Robolectric.buildActivity(EventListActivity.class, events).setup();
		list = ctl.get();
		// The camera holds three clips for today; the tests below count rows from this.
		waitFor(() -> grid().getCount() == 3);
	}

	@After
	public void leave() {
		player.get().onExit();
		player.stop().destroy();
		// Clearing before putAll drops names added during a test, such as a locked clip's new
		// name, as well as bringing back the deleted ones.
		camera.events.clear();
		camera.events.putAll(held);
	}

	GridView grid() {
		// The adapter sits on the grid inside the pull-to-refresh wrapper, not on the wrapper
		// itself.
		return (GridView) ((PullToRefreshGridView) list.findViewById(R.id.gv)).getRefreshableView();
	}

	String text(int row, int id) {
		// A fresh row view from the adapter, with no view to recycle, so it reflects the adapter's
		// data even for a row not laid out on screen.
		return ((TextView) grid().getAdapter().getView(row, null, grid()).findViewById(id)).getText().toString();
	}

	/** Taps a row, then a footer button once the buttons are on again. */
	void tap(int row, int button) throws InterruptedException {
		// Waiting for the button first keeps the previous action from still running when the next
		// row is picked.
		waitFor(() -> list.findViewById(button).isEnabled());
		// The row index is passed as both position and id.
		grid().performItemClick(grid().getAdapter().getView(row, null, grid()), row, row);
		list.findViewById(button).performClick();
	}

	@Test
	public void listsTheDaysEventsNewestFirst() throws Exception {
		// For example, today "YYYYMMDD" becomes "YYYY/MM/DD"; the rows put two spaces between this
		// date and the time.
		String day = today.substring(0, 4) + "/" + today.substring(4, 6) + "/" + today.substring(6);
		// Newest first: the manual clip at 18:45 with an empty alarm type, then the Sound event at
		// 12:30, then the Motion event at 08:00.
		String[][] rows = { { list.getString(R.string.manual), "", day + "  18:45:00" },
				{ list.getString(R.string.record_type_event), "Sound", day + "  12:30:00" },
				{ list.getString(R.string.record_type_event), "Motion", day + "  08:00:00" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(rows[i][0], text(i, R.id.txt_event_type));
			assertEquals(rows[i][1], text(i, R.id.txt_alarm_type));
			assertEquals(rows[i][2], text(i, R.id.txt_date_time));
			// Every clip is two seconds long, shown as minutes and seconds.
			assertEquals("00:02", text(i, R.id.txt_record_duration));
			assertEquals(View.GONE, grid().getAdapter().getView(i, null, grid()).findViewById(R.id.img_event_locked).getVisibility());
		}
		// The banner stays hidden while there are events; the format test shows it coming up once
		// the list is empty.
		assertEquals(View.GONE, list.findViewById(R.id.txt_banner).getVisibility());
		camera.refuse.add(4030);	// the camera refuses the day's list, with no error text
		try {
			list.onRefresh();
			waitFor(() -> list.findViewById(R.id.btn_dev_event_left).isEnabled());	// the refresh has ended
		} finally {
			// Cleared in finally, so the refusal cannot outlast this test even when the wait
			// fails.
			camera.refuse.clear();
		}
	}

	/**
	 * A depth-first walk that collects every DateWidgetDayCell, however deeply nested; the loop
	 * tests for ViewGroup on every pass, so a leaf view never runs it.
	 */
	static void cells(View v, List<DateWidgetDayCell> into) {
		if (v instanceof DateWidgetDayCell)
			into.add((DateWidgetDayCell) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			cells(((ViewGroup) v).getChildAt(i), into);
	}

	/**
	 * Matches on year and day of year only, ignoring the time of day; returns null when the day is
	 * not among the cells shown.
	 */
	static DateWidgetDayCell cell(List<DateWidgetDayCell> cells, Calendar day) {
		for (DateWidgetDayCell c : cells)
			if (c.getDate().get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) && c.getDate().get(Calendar.YEAR) == day.get(Calendar.YEAR))
				return c;
		return null;
	}

	@Test
	public void calendarCountsEventsPerDayAcrossMonthsAndOpensTheDayPicked() throws Exception {
		list.findViewById(R.id.btn_calendar).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		ctl.pause();
		ActivityController<EventCalendarActivity> cal = Robolectric.buildActivity(EventCalendarActivity.class, open).setup();
		// The calendar shows the device id it was given as the "did" extra.
		assertEquals(open.getStringExtra("did"), ((TextView) cal.get().findViewById(R.id.txt_left)).getText().toString());
		List<DateWidgetDayCell> cells = new ArrayList<DateWidgetDayCell>();
		cells(cal.get().getWindow().getDecorView(), cells);
		// 42 cells are six rows of seven days, so days of the neighbouring months fill the edges
		// of the grid.
		assertEquals(42, cells.size());
		DateWidgetDayCell now = cell(cells, Calendar.getInstance());
		// iEventCount is private and read reflectively; today has the camera's three clips.
		waitFor(() -> ReflectionHelpers.<Integer>getField(now, "iEventCount") == 3);
		// Removing the 08:00 clip and flipping a month away and back makes the calendar ask the
		// camera again, so today's count drops from 3 to 2.
		camera.events.remove(today + "0800000aa0002.mp4");
		cal.get().findViewById(R.id.ib_leftmonth).performClick();
		cal.get().findViewById(R.id.ib_rightmonth).performClick(); // back to this month, asked again
		waitFor(() -> ReflectionHelpers.<Integer>getField(cell(cells, Calendar.getInstance()), "iEventCount") == 2);

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		if (cell(cells, yesterday) == null) // the 1st on a Monday: go back a month
			cal.get().findViewById(R.id.ib_leftmonth).performClick();
		// Tapping a day must finish the calendar; the paused list is then resumed and must show
		// that day's clips, with yesterday's date on the 12:30 row.
		cell(cells, yesterday).performClick();
		assertTrue(cal.get().isFinishing());
		cal.pause();
		ctl.resume();
		String day = String.format("%tY/%<tm/%<td  12:30:00", yesterday);
		waitFor(() -> grid().getCount() == 3 && text(1, R.id.txt_date_time).equals(day));
	}

	@Test
	public void downloadWritesTheClipAndPlaysIt() throws Exception {
		// The clip is saved under the camera's name with "s" added before ".mp4", and never under
		// the plain name.
		String name = today + "0800000aa0002.mp4";
		tap(2, R.id.btn_dev_event_middle);
		File file = new File(AppData.workingPath + "POE_Event", today + "0800000aa0002s.mp4");
		waitFor(() -> file.exists());
		assertFalse(new File(file.getParent(), name).exists());
		// jcodec reads the saved file back: every video frame must carry data, there must be
		// Camera.LOOP of them, and the width must be 320.
		MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
		int frames = 0;
		for (Packet p; (p = mp4.getVideoTracks().get(0).nextFrame()) != null; frames++)
			assertTrue(p.getData().remaining() > 0);
		assertEquals(Camera.LOOP, frames);
		assertEquals(320, mp4.getVideoTracks().get(0).getMeta().getVideoCodecMeta().getSize().getWidth());

		// Once the clip is downloaded the middle button turns into play, which must start an
		// ACTION_VIEW for video/mp4 on the saved file.
		Button middle = (Button) list.findViewById(R.id.btn_dev_event_middle);
		assertEquals(list.getString(R.string.play), middle.getText().toString());
		middle.performClick();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals(file.getPath(), view.getData().getPath());

		new File(file.getParent(), today + "1230000ab0002.mp4").mkdir();	// a card that cannot take the next clip
		tap(1, R.id.btn_dev_event_middle);
		waitFor(() -> list.getString(R.string.file_download_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void lockUnlockAndDeleteReachTheCamera() throws Exception {
		// The two names differ only in the seventh digit after the date: 0 for the clip as listed,
		// 1 once it is locked.
		String name = today + "1845000ca0002.mp4", locked = today + "1845001ca0002.mp4";
		tap(0, R.id.btn_dev_event_left);
		// The lock only counts once the camera holds the locked name and the reloaded grid shows
		// all three rows again.
		waitFor(() -> camera.events.containsKey(locked) && grid().getCount() == 3);
		assertEquals(View.VISIBLE, grid().getAdapter().getView(0, null, grid()).findViewById(R.id.img_event_locked).getVisibility());
		assertEquals(list.getString(R.string.unlock), ((Button) list.findViewById(R.id.btn_dev_event_left)).getText().toString());
		tap(0, R.id.btn_dev_event_left);
		waitFor(() -> camera.events.containsKey(name) && grid().getCount() == 3);

		// Deleting the 18:45 clip leaves two rows, with the 12:30 clip now first.
		tap(0, R.id.btn_dev_event_right);
		waitFor(() -> !camera.events.containsKey(name) && grid().getCount() == 2);
		assertEquals(text(0, R.id.txt_date_time), String.format("%s/%s/%s  12:30:00", today.substring(0, 4), today.substring(4, 6), today.substring(6)));
	}

	@Test
	public void formatAfterConfirmingEmptiesTheCardAndShowsTheEmptyView() throws Exception {
		// txt_right asks for confirmation in a dialog; only its commit button formats the card,
		// and leave() restores the clips afterwards.
		list.findViewById(R.id.txt_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_commit).performClick();
		waitFor(() -> list.findViewById(R.id.txt_banner).getVisibility() == View.VISIBLE);
		assertTrue(camera.events.isEmpty());
		assertEquals(0, grid().getCount());
	}
}
