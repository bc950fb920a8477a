package com.zaldefen.ulife.ui;

import static com.zaldefen.ulife.ui.MainActivityTest.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Camera;
import standin.Cloud;

/** Live view as a user gets it: the device list opens the player on the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	static final String ID = "7000000000000031";
	Camera camera;
	ActivityController<PlayerActivity> controller;
	PlayerActivity player;

	@Before
	public void openPlayerFromTheDeviceList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its card
		AppData.workingPath = Files.createTempDirectory("player") + File.separator;
		Cloud cloud = Cloud.startAll();
		camera = Camera.start(Camera.PORT, null);
		cloud.register("hal", "123456", "hal@mail.org");
		cloud.addDevice(ID, "Garden", "127.0.0.1:" + Camera.PORT);
		cloud.bind("hal", ID);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.edtUser)).setText("hal");
		((EditText) main.findViewById(R.id.edtPassword)).setText("123456");
		main.findViewById(R.id.btn_login).performClick();
		final ListView list = (ListView) main.findViewById(R.id.list_devices);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& ((Device) ((Map) list.getAdapter().getItem(0)).get("device")).getUlifeInfo().getStatus() == 2);
		list.performItemClick(null, 0, 0);
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(PlayerActivity.class, open).setup();
		player = controller.get();
		waitFor(() -> player.findViewById(R.id.btnSnapshoot).isEnabled()); // the first I frame came: drawing runs
	}

	@After
	public void leave() {
		player.onExit();
		controller.pause().stop().destroy();
	}

	@Test
	public void leavingThePlayerKeepsTheLastPictureAsTheThumbnail() throws Exception {
		Thread.sleep(500);
		controller.pause();
		assertTrue(new File(AppData.workingPath, "snapshot/" + ID + ".jpg").length() > 0);
		controller.resume();
	}

	File snapshot() {
		File[] f = new File(AppData.workingPath, "snapshot").listFiles((d, n) -> n.startsWith(ID + "-"));
		return f != null && f.length > 0 && f[0].length() > 0 ? f[0] : null;
	}

	@Test
	public void snapshotShowsTheCamerasPicture() throws Exception {
		player.findViewById(R.id.btnSnapshoot).performClick();
		waitFor(() -> snapshot() != null);
		// the snapshot is made of the decoder's last picture: the SD checkerboard, where side by side
		// squares of 32 px differ whatever row it has moved to
		byte[] rgb;
		synchronized (player.videoDecoder) {
			rgb = player.videoDecoder.getLastVideoFrame(320, 240);
		}
		int differ = 0;
		for (int y = 8; y < 240; y += 32)
			for (int x = 16; x + 32 < 320; x += 64)
				differ += Math.abs((rgb[(y * 320 + x) * 3] & 0xff) - (rgb[(y * 320 + x + 32) * 3] & 0xff)) > 150 ? 1 : 0;
		assertEquals(8 * 5, differ);
	}

	@Test
	public void dragOnThePictureTurnsTheCamera() throws Exception {
		camera.ptz.clear();
		long t = SystemClock.uptimeMillis();
		player.glSurface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		player.glSurface.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 105, 0));
		waitFor(() -> camera.ptz.contains("PTZ_TURN_TO_LEFT"));
	}

	@Test
	public void hdButtonSwitchesTheCameraToItsHdStream() throws Exception {
		player.findViewById(R.id.btnVideoHD).performClick();
		waitFor(() -> player.frames[player.iFrameIndex] != null && player.frames[player.iFrameIndex].getWidth() == 640);
	}

	@Test
	public void recordButtonRecordsOnTheCamera() throws Exception {
		player.findViewById(R.id.btnRecord).performClick();
		waitFor(() -> camera.recording
				&& player.getString(R.string.txt_video_record_started).equals(ShadowToast.getTextOfLatestToast()));
	}
}
