/*
 * Opens each device settings screen as a user does, from the device list through the player's
 * settings button, against a Camera on Camera.PORT and a Cloud holding the users and device.
 * openSettings builds that chain and leaves cloud, camera, main, list, player and id in fields for
 * the tests and helpers. Each test changes something on screen and waits until the camera's
 * settings, ptz list or sounds, the Cloud record or a toast shows the result. The camera's silent
 * and refuse sets make it skip or refuse a command; they are cleared in finally blocks.
 */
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
	/**
	 * The family prefix followed by the user's digits, set by openSettings.
	 */
	String id;

	/**
	 * A new user logs in, opens the device from the list and presses the player's settings button.
	 * The list shows own devices of the iBaby family only, so others come shared by another owner.
	 */
	<T extends Activity> T openSettings(String family, Class<T> screen) throws Exception {
		cloud = Cloud.startAll();
		camera = Camera.start(Camera.PORT, null);
		// Each run gets a new user from the clock. If nanoTime % 100000000 is 12345678, the user
		// is u12345678 and the id is 712345678 for family 7 or 5625112345678 for 56251.
		String user = "u" + System.nanoTime() % 100000000;
		id = family + user.substring(1);
		cloud.register(user, "123456", user + "@mail.org");
		// The second user, o plus the name, owns devices outside family 7.
		cloud.register("o" + user, "123456", "o" + user + "@mail.org");
		cloud.addDevice(id, "Nursery", "127.0.0.1:" + Camera.PORT);
		// Ownership depends on whether the family starts with 7; otherwise the sharing below is
		// what puts the device in the user's list.
		cloud.bind(family.startsWith("7") ? user : "o" + user, id);
		if (!family.startsWith("7"))
			cloud.devices.get(id).sharedWith.put(user, 1);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.edtUser)).setText(user);
		((EditText) main.findViewById(R.id.edtPassword)).setText("123456");
		main.findViewById(R.id.btn_login).performClick();
		list = (ListView) main.findViewById(R.id.list_devices);
		// Waits for the adapter, the device's row and a status of 2 on its info. device() sets row
		// as a side effect, and the click uses it.
		waitFor(() -> list.getAdapter() != null && device() != null && device().getUlifeInfo().getStatus() == 2);
		list.performItemClick(null, row, 0);
		org.robolectric.android.controller.ActivityController<PlayerActivity> playing = Robolectric.buildActivity(PlayerActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup();
		player = playing.get();
		// Waits for a frame at the player's current index before pressing settings.
		waitFor(() -> player.frames != null && player.frames[player.iFrameIndex] != null);
		player.btnOptions.performClick();
		playing.pause();	// as Android does before the next screen starts
		Intent open = Shadows.shadowOf(player).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	int row;

	/** The device's row in the main list, or null */
	Device device() {
		// The field row serves as the loop index, so on return it holds the first row whose item
		// is a map with a device. With none, the loop ends at the count and the method returns
		// null.
		for (row = 0; row < list.getAdapter().getCount(); row++)
			if (list.getAdapter().getItem(row) instanceof Map && ((Map) list.getAdapter().getItem(row)).get("device") != null)
				return (Device) ((Map) list.getAdapter().getItem(row)).get("device");
		return null;
	}

	static View row(GridView grid, int position) {
		// Builds a new row view from the adapter on every call rather than reading the one on
		// screen; tests click controls in it directly.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Clicks the row's switch and waits for the camera to hold the other value. */
	void toggle(View row, int switchId, String key) throws Exception {
		// The key must already hold a value, since the wait compares against it. Any different
		// value, null included, ends the wait.
		String before = camera.settings.get(key);
		row.findViewById(switchId).performClick();
		waitFor(() -> !before.equals(camera.settings.get(key)));
	}

	@Test
	public void iBabySettingsReadAndChangeTheCamera() throws Exception {
		// RecordDuration is seeded as 30 before the screens open, so the 60 s button below makes a
		// change.
		Camera.start(Camera.PORT, null).settings.put("RecordDuration", "30");
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);
		camera.settings.put("WDR", "1");
		camera.settings.put("Alarmtone", "3");
		// Refresh reads the camera again, so the static WDR and music fields pick up the values
		// just put.
		set.onRefresh();
		waitFor(() -> DeviceSetActivity.WDR && DeviceSetActivity.music == 3);
		GridView grid = set.setGrid.getRefreshableView();
		// Row 11 names the alarm tone, and tone 3 shows as UI_str_music03.
		assertEquals(set.getString(R.string.UI_str_music03), ((TextView) row(grid, 11).findViewById(R.id.txt_muisc)).getText().toString());
		// Rows 1 to 5 hold switches for these keys. Row 0 is the name, so its key is null and the
		// loop starts at 1.
		String[] keys = { null, "AllSafety", "Motion", "LoopVideo", "Night", "WDR" };
		for (int i = 1; i < keys.length; i++)
			toggle(row(grid, i), R.id.slideSwitch, keys[i]);
		row(grid, 7).findViewById(R.id.slideSwitch).performClick();	// mirror
		row(grid, 8).findViewById(R.id.slideSwitch).performClick();	// flip
		// Mirror and flip go to the camera as PTZ commands and are also kept per device id on the
		// phone.
		waitFor(() -> camera.ptz.contains("PTZ_FLIP_H") && camera.ptz.contains("PTZ_FLIP_V"));
		assertTrue(DeviceSetActivity.isMirrorMode(set, id) && DeviceSetActivity.isFlipMode(set, id));
		boolean alarm = player.mTemperatureAlarmOn;
		row(grid, 6).findViewById(R.id.slideSwitch).performClick();
		// Row 6 changes the player's temperature alarm flag, not a camera setting.
		waitFor(() -> player.mTemperatureAlarmOn != alarm);
		row(grid, 9).findViewById(R.id.btnLeft).performClick();	// HD
		// The HD choice is kept only in the PREF_FILE preferences, under the device id.
		assertEquals(PlayerActivity.VIDEOTYPE_HD, set.getSharedPreferences(PlayerActivity.PREF_FILE, 0).getInt(id, -1));
		row(grid, 10).findViewById(R.id.btnRight).performClick();	// 60 s
		waitFor(() -> "60".equals(camera.settings.get("RecordDuration")));
		set.onRefresh();	// reads back what was set
		waitFor(() -> DeviceSetActivity.recordDuration == 60);
		assertEquals(DeviceSetActivity.WDR, "1".equals(camera.settings.get("WDR")));
		assertEquals(DeviceSetActivity.nightVision, "1".equals(camera.settings.get("Night")));
		// With 4016 silent, the refresh times out and shows UI_changepwd_out_time. finally clears
		// the set so the camera answers again.
		camera.silent.add(4016);	// a camera that does not answer the read
		try {
			set.onRefresh();
			waitFor(() -> set.getString(R.string.UI_changepwd_out_time).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			camera.silent.clear();
		}
	}

	@Test
	public void aCameraRestartedWhileTheSettingsAreOpenIsReachedAgain() throws Exception {
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);	// the player asks no video meanwhile
		Thread.sleep(1500);	// past the first heartbeat: nothing more is sent to the camera for a while
		camera.stop();
		camera = Camera.start(Camera.PORT, null);
		// A non-empty client list on the new camera shows that the app reconnected; the toggle
		// then proves commands reach it.
		waitFor(() -> !camera.clients.isEmpty());	// the app connects again
		toggle(row(set.setGrid.getRefreshableView(), 1), R.id.slideSwitch, "AllSafety");
	}

	@Test
	public void renameReachesTheCloudTheListAndThePlayer() throws Exception {
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);
		View name = row(set.setGrid.getRefreshableView(), 0);
		((EditText) name.findViewById(R.id.edit_dev_name)).setText("Kitchen");
		name.findViewById(R.id.btnOK).performClick();
		// The new name must reach three places: the Cloud record, the player's title, and the list
		// row that device() found.
		waitFor(() -> "Kitchen".equals(cloud.devices.get(id).name) && "Kitchen".equals(player.txtTitle.getText().toString())
				&& "Kitchen".equals(((Map) list.getAdapter().getItem(row)).get("title")));
		assertEquals(set.getString(R.string.UI_modelname_change_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteUnbindsReloadsTheListAndClosesThePlayer() throws Exception {
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);
		set.findViewById(R.id.txtBtnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Deleting must clear the owner in Cloud, finish both the settings and the player, and
		// drop the row so device() returns null.
		waitFor(() -> cloud.devices.get(id).owner == null && set.isFinishing() && player.isFinishing() && device() == null);
	}

	@Test
	public void poeSettingsAboutAndAlarmSound() throws Exception {
		// Family 56251 is not 7, so the device arrives shared and the POE screen opens for a user
		// who is not the owner.
		POEDeviceSetActivity set = openSettings("56251", POEDeviceSetActivity.class);
		camera.settings.put("WDR", "1");
		camera.settings.put("Alarmtone", "4");
		set.onRefresh();
		waitFor(() -> POEDeviceSetActivity.WDR && POEDeviceSetActivity.music == 4);	// the switches show the camera's settings
		GridView grid = set.setGrid.getRefreshableView();
		// Rows 3 and 4 hold video type and record duration, so only rows 1, 2 and 5 are switched,
		// through toggleButton rather than slideSwitch.
		String[] keys = { null, "AllSafety", "LoopVideo", null, null, "WDR" };
		for (int i : new int[] { 1, 2, 5 })
			toggle(row(grid, i), R.id.toggleButton, keys[i]);
		// Set to 60 first so the 30 s button makes a visible change.
		camera.settings.put("RecordDuration", "60");
		row(grid, 4).findViewById(R.id.btn_left).performClick();	// 30 s
		waitFor(() -> "30".equals(camera.settings.get("RecordDuration")));
		row(grid, 3).findViewById(R.id.btn_right).performClick();	// SD
		assertEquals(PlayerActivity.VIDEOTYPE_SD, set.getSharedPreferences(PlayerActivity.PREF_FILE, 0).getInt(id, -1));
		View name = row(grid, 0);	// only the owner may rename: the cloud refuses (407)
		((EditText) name.findViewById(R.id.txv_humidity_tip)).setText("Porch");
		name.findViewById(R.id.btn_ok).performClick();
		// The cloud's refusal shows as other_name_modify_fail.
		waitFor(() -> set.getString(R.string.other_name_modify_fail).equals(ShadowToast.getTextOfLatestToast()));
		grid.performItemClick(row(grid, 6), 6, 6);
		waitFor(() -> Shadows.shadowOf(set).peekNextStartedActivity() != null);
		Intent sound = Shadows.shadowOf(set).getNextStartedActivity();
		assertEquals(RecordSoundActivity.class.getName(), sound.getComponent().getClassName());
		assertEquals(id, sound.getStringExtra("device-id"));
		grid.performItemClick(row(grid, 7), 7, 7);	// shared: about is row 7
		waitFor(() -> Shadows.shadowOf(set).peekNextStartedActivity() != null);
		Intent open = Shadows.shadowOf(set).getNextStartedActivity();
		// The version is put on the intent by hand, and the about screen is expected to show only
		// the part after the slash, 1.2.7.
		open.putExtra("version", "hw/1.2.7");	// what a camera found on the LAN reports
		DevAboutActivity about = Robolectric.buildActivity(DevAboutActivity.class, open).setup().get();
		GridView info = ((com.zaldefen.widget.PullToRefreshGridView) about.findViewById(R.id.ptr_info)).getRefreshableView();
		assertEquals(id, ((TextView) row(info, 0).findViewById(R.id.txt_devvalue)).getText().toString());
		assertEquals("1.2.7", ((TextView) row(info, 1).findViewById(R.id.txt_devvalue)).getText().toString());
	}

	@Test
	public void advancedSwitchesChangeTheCamera() throws Exception {
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);
		// id_7f0a010c opens DevConfigActivity.
		set.findViewById(R.id.id_7f0a010c).performClick();
		DevConfigActivity config = Robolectric.buildActivity(DevConfigActivity.class, Shadows.shadowOf(set).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) config.findViewById(R.id.setting_config);
		String[] keys = { null, "RecordAudio", "MotionDetection", "NoiseDetection", "StatusLight", "LED" };
		for (int i = 1; i < keys.length; i++) {
			// Each key starts at 0, so toggle waits for whatever other value the switch sends.
			camera.settings.put(keys[i], "0");
			toggle(rows.getAdapter().getView(i, null, rows), R.id.ck_setting_sub_item, keys[i]);
		}
		// Row 5 is the LED switch, labelled Dev_LED_light.
		assertEquals(config.getString(R.string.Dev_LED_light), ((TextView) rows.getAdapter().getView(5, null, rows).findViewById(R.id.txt_dev_config_name)).getText().toString());
	}

	@Test
	public void timeIsSetAndAFailureOrNoAnswerIsShown() throws Exception {
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);
		DevTimeCfgActivity time = Robolectric.buildActivity(DevTimeCfgActivity.class, new Intent(set, DevTimeCfgActivity.class)).setup().get();
		// Removed first so the wait passes only on an eight-digit date the app sent.
		camera.settings.remove("Date");
		time.lockinTime.performClick();	// the phone's date and time (the test clock's here)
		waitFor(() -> camera.settings.get("Date") != null && camera.settings.get("Date").matches("\\d{8}") && time.getString(R.string.SetSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// A refused set shows SetFail, and a silent camera gives dev_time_lock_timeout; each is
		// cleared before the next step.
		camera.refuse.add(4069);
		time.lockinTime.performClick();
		waitFor(() -> time.getString(R.string.SetFail).equals(ShadowToast.getTextOfLatestToast()));
		camera.refuse.clear();
		camera.silent.add(4069);
		time.lockinTime.performClick();
		try {
			waitFor(() -> time.getString(R.string.dev_time_lock_timeout).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			camera.silent.clear();
		}
	}

	@Test
	public void alarmSoundIsRecordedAndUploaded() throws Exception {
		// Each read fills the buffer with 7 and takes 20 ms, so 300 ms of recording yields data
		// the test can recognise in the upload.
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				java.util.Arrays.fill(b, off, off + len, (byte) 7);
				try { Thread.sleep(20); } catch (InterruptedException e) { }
				return len;
			}
		});
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);
		GridView grid = set.setGrid.getRefreshableView();
		grid.performItemClick(row(grid, 11), 11, 11);
		waitFor(() -> Shadows.shadowOf(set).peekNextStartedActivity() != null);
		RecordSoundActivity rec = Robolectric.buildActivity(RecordSoundActivity.class, Shadows.shadowOf(set).getNextStartedActivity()).setup().get();
		TextView state = (TextView) rec.findViewById(R.id.txt_record_state);
		rec.findViewById(R.id.btn_record_sound).performClick();
		Thread.sleep(300);
		rec.findViewById(R.id.btn_record_sound).performClick();
		// The count before the upload lets the test find the new entry at index before.
		int before = camera.sounds.size();
		rec.findViewById(R.id.btn_upload_sound).performClick();
		waitFor(() -> rec.getString(R.string.SetSuccess).equals(state.getText().toString()));
		assertEquals(before + 1, camera.sounds.size());
		// More than 1000 bytes with a first byte of 7 shows that the recorded data reached the
		// camera.
		assertTrue(camera.sounds.get(before).length > 1000 && camera.sounds.get(before)[0] == 7);
		// While 4053 is refused the upload shows SetFail; finally clears it so the alarm-sound
		// step gets answers.
		camera.refuse.add(4053);
		rec.findViewById(R.id.btn_upload_sound).performClick();
		try {
			waitFor(() -> rec.getString(R.string.SetFail).equals(state.getText().toString()));
		} finally {
			camera.refuse.clear();
		}
		rec.findViewById(R.id.btn_alarm_sounds).performClick();	// pick the alarm sound the camera plays
		DevAlarmSoundActivity sounds = Robolectric.buildActivity(DevAlarmSoundActivity.class, Shadows.shadowOf(rec).getNextStartedActivity()).setup().get();
		ListView list = (ListView) sounds.findViewById(R.id.alarm_sound_list);
		// Tone 1 is set first so the wait sees a change; picking row 1 is expected to set tone 2.
		camera.settings.put("Alarmtone", "1");
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitFor(() -> "2".equals(camera.settings.get("Alarmtone")));
	}

	@Test
	public void ipcConfigScreenSwitchesChangeTheCamera() throws Exception {
		DeviceSetActivity set = openSettings("7", DeviceSetActivity.class);
		camera.settings.put("WDR", "1");
		IbabyIpcInfoConfigActivity ipc = Robolectric.buildActivity(IbabyIpcInfoConfigActivity.class,
				new Intent(set.getIntent()).setClass(set, IbabyIpcInfoConfigActivity.class)).setup().get();	// the player's extras
		// Waits until the screen has read WDR as on from the camera.
		waitFor(() -> ipc.enableWDR);
		GridView grid = ipc.setGrid.getRefreshableView();
		assertEquals(ipc.getString(R.string.WDR), ((TextView) row(grid, 0).findViewById(R.id.item_name)).getText().toString());
		// Here the switches start at row 0, WDR first, and use the slide view.
		String[] keys = { "WDR", "AllSafety", "Noise", "Motion", "LoopVideo", "Night" };
		for (int i = 0; i < keys.length; i++)
			toggle(row(grid, i), R.id.slide, keys[i]);
		// Row 10 opens device information in DevAboutActivity.
		grid.performItemClick(row(grid, 10), 10, 10);	// device information
		waitFor(() -> Shadows.shadowOf(ipc).peekNextStartedActivity() != null);
		assertEquals(DevAboutActivity.class.getName(), Shadows.shadowOf(ipc).getNextStartedActivity().getComponent().getClassName());
	}
}
