/*
 * Exercises DeviceIdActivity three ways: finding a camera by LAN search and picking it, typing an
 * id and binding it through GuideSetActivity, and reaching the screen from the main settings tab.
 * Every test starts Cloud and calls AppData.init, and tearDown releases the app, so the two stay
 * paired. Results come from other threads, so the waits sleep and idle the main looper in turn.
 */
package com.zaldefen.ulife.guide;

import static com.zaldefen.ulife.ui.MainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.ui.MainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CameraLan;
import standin.Cloud;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdActivityTest {
	private Cloud cloud;
	private AppData app;

	@Before
	public void setUp() throws Exception {
		cloud = Cloud.startAll();
		app = (AppData) RuntimeEnvironment.getApplication();
		app.init();
	}

	@After
	public void tearDown() {
		app.release();
	}

	@Test
	public void lanSearchShowsTheCameraAndPickingItFillsTheId() throws Exception {
		CameraLan.add("1234567890123456", "Porch");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network to the app before the search starts.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DeviceIdActivity a = Robolectric.buildActivity(DeviceIdActivity.class).setup().get();
		a.findViewById(R.id.btnRefresh).performClick();
		ListView list = (ListView) a.findViewById(R.id.list_devid);
		int row = -1; // other tests' cameras may answer too
		// Makes up to 100 passes of 50 ms, about five seconds, scanning every row on each pass.
		// Each row's map holds its text under "item", so the camera added as Porch shows as
		// "1234567890123456, Porch".
		for (int i = 0; i < 100 && row < 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			for (int r = 0; r < list.getAdapter().getCount(); r++)
				if ("1234567890123456, Porch".equals(((Map) list.getAdapter().getItem(r)).get("item")))
					row = r;
		}
		// The search also stores the found camera in the local list, with the address it answered
		// from as its play URL.
		assertEquals("127.0.0.1", app.getLocalList().getDevice("1234567890123456").getPlayURL());
		// Clicking the row is expected to copy only the id, without the name, into the field.
		shadowOf(list).performItemClick(row);
		assertEquals("1234567890123456", ((EditText) a.findViewById(R.id.myEditDeviceId)).getText().toString());
	}

	@Test
	public void typedIdGivesTypeAndGuideBindsIt() throws Exception {
		cloud.register("guide1", "123456", "g@example.org");
		cloud.addDevice("7000300000000001", "Nursery", null);
		// The account set here is the one the guide binds the device to.
		app.setAccountInfo(new AccountInfo("guide1", "123456"));
		DeviceIdActivity a = Robolectric.buildActivity(DeviceIdActivity.class).setup().get();
		((EditText) a.findViewById(R.id.myEditDeviceId)).setText("7000300000000001");
		a.findViewById(R.id.btnNextDeviceId).performClick();
		// Next passes on the typed id and a DeviceType, which is expected to be onlyWifi for
		// 7000300000000001.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("7000300000000001", next.getStringExtra("DeviceId"));
		assertEquals("onlyWifi", next.getStringExtra("DeviceType"));
		GuideSetActivity g = Robolectric.buildActivity(GuideSetActivity.class, next).setup().get();
		g.findViewById(R.id.btn_bind_device).performClick();
		Intent main = null;
		// Binding finishes off the main thread, so the loop idles until MainActivity is started,
		// for up to about five seconds.
		for (int i = 0; i < 100 && (main = shadowOf(g).getNextStartedActivity()) == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The bind is checked on the Cloud side as well as on screen.
		assertEquals("guide1", cloud.devices.get("7000300000000001").owner);
	}

	/** Add by id from the settings page: Next shows only while the field holds a 16-digit id. */
	@Test
	public void nextShowsOnlyForASixteenDigitId() throws Exception {
		cloud.register("guide2", "123456", "g2@example.org");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.edtUser)).setText("guide2");
		((EditText) main.findViewById(R.id.edtPassword)).setText("123456");
		main.findViewById(R.id.btn_login).performClick();
		// The settings tab shows only once the asynchronous login has finished.
		waitFor(() -> main.findViewById(R.id.btn_tab_settings).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.btn_tab_settings).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.button_add_by_id).performClick();
		// Add by id only asks for DeviceIdActivity, so the test builds it from that intent.
		DeviceIdActivity a = Robolectric.buildActivity(DeviceIdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View next = a.findViewById(R.id.btnNextDeviceId);
		// Checked right after each setText with no idling, so visibility must follow the text as
		// soon as it is set.
		assertEquals(View.GONE, next.getVisibility());
		EditText id = (EditText) a.findViewById(R.id.myEditDeviceId);
		id.setText("7000300000000001");
		assertEquals(View.VISIBLE, next.getVisibility());
		id.setText("");
		assertEquals(View.GONE, next.getVisibility());
	}
}
