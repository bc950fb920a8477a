package com.zaldefen.ulife.ui;

import static com.zaldefen.ulife.ui.MainActivityTest.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.Device;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Camera;
import standin.Cloud;

/** The settings screens as a user opens them from the player's settings button, on the camera and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	Cloud cloud;
	Camera camera;
	MainActivity main;
	ListView list;
	PlayerActivity player;
	String id;

	/** A new user owning the device logs in, opens it from the list and presses the player's settings button. */
	<T extends Activity> T openSettings(String family, Class<T> screen) throws Exception {
		cloud = Cloud.startAll();
		camera = Camera.start(Camera.PORT, null);
		String user = "u" + System.nanoTime() % 100000000;
		id = family + user.substring(1);
		cloud.register(user, "123456", user + "@mail.org");
		cloud.addDevice(id, "Nursery", "127.0.0.1:" + Camera.PORT);
		cloud.bind(user, id);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.edtUser)).setText(user);
		((EditText) main.findViewById(R.id.edtPassword)).setText("123456");
		main.findViewById(R.id.btn_login).performClick();
		list = (ListView) main.findViewById(R.id.list_devices);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && device(0).getUlifeInfo().getStatus() == 2);
		list.performItemClick(null, 0, 0);
		player = Robolectric.buildActivity(PlayerActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> player.frames != null && player.frames[player.iFrameIndex] != null);
		player.btnOptions.performClick();
		Intent open = Shadows.shadowOf(player).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	Device device(int i) {
		return (Device) ((Map) list.getAdapter().getItem(i)).get("device");
	}

	static View row(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Clicks the row's switch and waits for the camera to hold the other value. */
	void toggle(View row, int switchId, String key) throws Exception {
		String before = camera.settings.get(key);
		row.findViewById(switchId).performClick();
		waitFor(() -> !before.equals(camera.settings.get(key)));
	}

	@Test
	public void iBabySettingsReadAndChangeTheCamera() throws Exception {
		Camera.start(Camera.PORT, null).settings.put("RecordDuration", "30");
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);
		camera.settings.put("WDR", "1");
		camera.settings.put("Alarmtone", "3");
		set.onRefresh();
		waitFor(() -> DeviceSetActivity.WDR && DeviceSetActivity.music == 3);
		GridView grid = set.setGrid.getRefreshableView();
		assertEquals(set.getString(R.string.UI_str_music03), ((TextView) row(grid, 11).findViewById(R.id.txt_muisc)).getText().toString());
		String[] keys = { null, "AllSafety", "Motion", "LoopVideo", "Night", "WDR" };
		for (int i = 1; i < keys.length; i++)
			toggle(row(grid, i), R.id.slideSwitch, keys[i]);
		row(grid, 7).findViewById(R.id.slideSwitch).performClick();	// mirror
		row(grid, 8).findViewById(R.id.slideSwitch).performClick();	// flip
		waitFor(() -> camera.ptz.contains("PTZ_FLIP_H") && camera.ptz.contains("PTZ_FLIP_V"));
		assertTrue(DeviceSetActivity.isMirrorMode(set, id) && DeviceSetActivity.isFlipMode(set, id));
		boolean alarm = player.mTemperatureAlarmOn;
		row(grid, 6).findViewById(R.id.slideSwitch).performClick();
		waitFor(() -> player.mTemperatureAlarmOn != alarm);
		row(grid, 9).findViewById(R.id.btnLeft).performClick();	// HD
		assertEquals(PlayerActivity.VIDEOTYPE_HD, set.getSharedPreferences(PlayerActivity.PREF_FILE, 0).getInt(id, -1));
		row(grid, 10).findViewById(R.id.btnRight).performClick();	// 60 s
		waitFor(() -> "60".equals(camera.settings.get("RecordDuration")));
		set.onRefresh();	// reads back what was set
		waitFor(() -> DeviceSetActivity.recordDuration == 60);
		assertEquals(DeviceSetActivity.WDR, "1".equals(camera.settings.get("WDR")));
		assertEquals(DeviceSetActivity.nightVision, "1".equals(camera.settings.get("Night")));
	}
}
