/*
 * Opens PlayerActivity the way a user does: setup registers two accounts and two devices on a
 * Cloud, starts a Camera on Camera.PORT, logs in on MainActivity and taps the device's row once it
 * shows online. It builds the player from the Intent that tap started and waits until the snapshot
 * button is enabled. The TestName rule picks the device: tests whose names begin with "ipc" open
 * IPC, the others ID. Tests then press buttons or send touch events and check what the Camera
 * recorded (ptz, talks, settings, recording, yelping), files under AppData.workingPath, toasts, or
 * the player's own fields. leave() clears the camera's refusal and talk lists and tears the player
 * down.
 */
package com.zaldefen.ulife.ui;

import static com.zaldefen.ulife.ui.MainActivityTest.waitFor;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import dordemex.net.gl.VideoSurface;
import standin.Camera;
import standin.Cloud;

/**
 * Live view as a user gets it: the device list opens the player on the camera stand-in, an iBaby
 * camera, or a plain one (activity_player_ipc) for the tests whose names start with ipc.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * Both devices are added with the same local address, so one Camera serves either player
	 * layout.
	 */
	static final String ID = "7000000000000031", IPC = "4400000000000032";
	@Rule public TestName test = new TestName();
	Camera camera;
	ActivityController<PlayerActivity> controller;
	ActivityController<MainActivity> mainScreen;
	PlayerActivity player;

	@Before
	public void openPlayerFromTheDeviceList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its card
		AppData.workingPath = Files.createTempDirectory("player") + File.separator;
		Cloud cloud = Cloud.startAll();
		camera = Camera.start(Camera.PORT, null);
		camera.settings.put("Alarm", "1");	// the camera's alarm is on
		cloud.register("hal", "123456", "hal@mail.org");
		cloud.register("ann", "123456", "ann@mail.org");
		cloud.addDevice(ID, "Garden", "127.0.0.1:" + Camera.PORT);
		cloud.bind("hal", ID);
		cloud.addDevice(IPC, "Porch", "127.0.0.1:" + Camera.PORT);
		cloud.bind("ann", IPC);
		// The first account, which logs in below, owns ID and sees IPC only because it is shared
		// with it.
		cloud.devices.get(IPC).sharedWith.put("hal", 1);	// a plain camera, which ann shares with hal
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainScreen.get();
		((EditText) main.findViewById(R.id.edtUser)).setText("hal");
		((EditText) main.findViewById(R.id.edtPassword)).setText("123456");
		main.findViewById(R.id.btn_login).performClick();
		final ListView list = (ListView) main.findViewById(R.id.list_devices);
		// JUnit rules run around @Before, so the method name is already set here.
		String id = test.getMethodName().startsWith("ipc") ? IPC : ID;
		waitFor(() -> at(list, id) >= 0);
		// Clicked by position with no row view; at() gives the index once the device is online.
		list.performItemClick(null, at(list, id), 0);
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(PlayerActivity.class, open).setup();
		player = controller.get();
		waitFor(() -> player.findViewById(R.id.btnSnapshoot).isEnabled()); // the first I frame came: drawing runs
	}

	/** The row of the camera with this id, once it is shown online; else -1. */
	static int at(ListView list, String id) {
		// The adapter is checked on every pass, so before the login's list arrives this simply
		// returns -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Device d = (Device) ((Map) list.getAdapter().getItem(i)).get("device");
			if (d != null && id.equals(d.getID()) && d.getUlifeInfo().getStatus() == 2)
				return i;
		}
		return -1;
	}

	@After
	public void leave() {
		camera.refuse.clear();
		camera.talks.clear();
		player.onExit();
		controller.pause().stop().destroy();
	}

	@Test
	public void leavingThePlayerKeepsTheLastPictureAsTheThumbnail() throws Exception {
		// The sleep lets pictures arrive. The device list is stopped before the player is paused,
		// and the pause must write snapshot/ID.jpg. When the list comes back to the front, its
		// entry must hold a Bitmap under "img". The player is then resumed so leave() can pause
		// and stop it again.
		Thread.sleep(500);
		mainScreen.pause().stop();
		controller.pause();
		assertTrue(new File(AppData.workingPath, "snapshot/" + ID + ".jpg").length() > 0);
		mainScreen.restart().start().resume();	// the device list, in front again, shows it
		ListView devices = (ListView) mainScreen.get().findViewById(R.id.list_devices);
		assertTrue(((Map) devices.getAdapter().getItem(at(devices, ID))).get("img") instanceof android.graphics.Bitmap);
		controller.resume();
	}

	File snapshot() {
		// listFiles returns null when the snapshot directory does not exist, so the method gives
		// null both then and while the file is still empty.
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
		// The frame is read while holding the decoder's monitor.
		synchronized (player.videoDecoder) {
			rgb = player.videoDecoder.getLastVideoFrame(320, 240);
		}
		// The frame is RGB, three bytes a pixel, and only red is compared. Rows 8, 40, … 232 give
		// 8 rows; x steps through 16, 80, 144, 208 and 272, giving 5 columns, since 336 + 32
		// passes 320. Each point is compared with the pixel 32 px to its right, and a difference
		// above 150 counts, so 8 × 5 = 40 points must all differ.
		int differ = 0;
		for (int y = 8; y < 240; y += 32)
			for (int x = 16; x + 32 < 320; x += 64)
				differ += Math.abs((rgb[(y * 320 + x) * 3] & 0xff) - (rgb[(y * 320 + x + 32) * 3] & 0xff)) > 150 ? 1 : 0;
		assertEquals(8 * 5, differ);
	}

	/** Two fingers on the picture, this far apart. */
	static MotionEvent fingers(int action, float apart) {
		// Pointer 0 stays at (100, 100) and pointer 1 sits apart px to its right on the same row;
		// the event carries both pointers.
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		p[1].id = 1;
		c[0].x = c[0].y = c[1].y = 100;
		c[1].x = 100 + apart;
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchingBackToOneTimesCentresThePicture() throws Exception {
		VideoSurface picture = player.glSurface;
		// Spreading from 100 to 300 px apart zooms in three times; a one-finger drag 100 px down
		// then pans, so transY is no longer 0. Pinching from 300 back to 100 px returns to one
		// time, and transY must be 0 again.
		picture.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 100));
		picture.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300));	// zoomed in 3 times
		long t = SystemClock.uptimeMillis();
		picture.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		picture.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		assertNotEquals(0f, picture.getSurface().getTransY(), 0f);	// pulled down: panned
		picture.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 300));
		picture.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100));	// and out again
		assertEquals(0f, picture.getSurface().getTransY(), 0f);
	}

	@Test
	public void dragOnThePictureTurnsTheCamera() throws Exception {
		camera.ptz.clear();
		long t = SystemClock.uptimeMillis();
		player.glSurface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The drag goes 100 px right and 5 px down, and the camera must get PTZ_TURN_TO_LEFT.
		player.glSurface.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 105, 0));
		waitFor(() -> camera.ptz.contains("PTZ_TURN_TO_LEFT"));
	}

	@Test
	public void hdButtonSwitchesTheCameraToItsHdStream() throws Exception {
		player.findViewById(R.id.btnVideoHD).performClick();
		// The HD stream's frames are 640 wide, against 320 for the standard stream that setup
		// waited on.
		waitFor(() -> player.frames[player.iFrameIndex] != null && player.frames[player.iFrameIndex].getWidth() == 640);
	}

	static int icon(View button) {
		// The drawable resource the button's background was created from, which is how the tests
		// tell which icon is shown.
		return Shadows.shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void recordButtonStartsAndStopsRecordingOnTheCamera() throws Exception {
		View record = player.findViewById(R.id.btnRecord);
		// Each click toggles the recording. The test waits until the camera agrees, the button is
		// enabled again and the icon matches. Toasts are reset before every click, so null means
		// stopping showed none; only starting shows one.
		for (boolean on : new boolean[] { true, false, true }) {
			ShadowToast.reset();
			record.performClick();
			waitFor(() -> camera.recording == on && record.isEnabled()
					&& icon(record) == (on ? R.drawable.btn_control_ctrl_a_h_selector : R.drawable.btn_control_ctrl_h_selector));
			assertEquals(on ? player.getString(R.string.txt_video_record_started) : null, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void ipcRecordingOnThePhoneGivesMp4sThatPlay() throws Exception {
		View record = player.findViewById(R.id.btnRecord);
		File dir = new File(AppData.workingPath, "video");
		// The 3-second recording is stopped with the button, whose toast gives the folder. The
		// 5-second one is ended by pausing the player. Idling a second of looper time between them
		// keeps the two files from getting the same name.
		for (int seconds : new int[] { 3, 5 }) {
			record.performClick();
			Thread.sleep(seconds * 1000);
			ShadowToast.reset();
			if (seconds == 3) {
				record.performClick();
				waitFor(() -> (player.getString(R.string.txt_record_saved_to) + dir).equals(ShadowToast.getTextOfLatestToast()));
			} else {
				controller.pause();	// leaving the player ends the recording too
				controller.resume();
			}
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);	// the next file is named by the (Robolectric clock's) second
		}
		File[] clips = dir.listFiles();
		assertEquals(2, clips.length);
		// More than Camera.FPS frames means over a second of video at the full frame rate, not
		// only key frames.
		for (File clip : clips)	// every frame from the first key frame on, not the key frames (one a second) alone
			assertTrue(MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(clip)).getVideoTrack().getMeta().getTotalFrames() > Camera.FPS);
	}

	@Test
	public void audioButtonPlaysTheCamerasSound() throws Exception {
		AtomicInteger pcm = new AtomicInteger();
		// Data at any rate other than 16000 subtracts 2^20, so a wrong rate keeps the total far
		// below the threshold whatever else arrives. 16 kHz of 16-bit samples is 32000 bytes a
		// second.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(format.getSampleRate() == 16000 ? data.length : -1 << 20));
		player.findViewById(R.id.btn_baby_audio).performClick();
		waitFor(() -> pcm.get() > 16000);	// half a second of the camera's 16 kHz tone, decoded
	}

	/** Holds the intercom button for ms (real time; the recording starts 400 ms after the press). */
	void press(long ms) throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				// 16000 samples × 2 bytes is 32 bytes a millisecond, so each read sleeps len / 32
				// ms and the recording fills in real time.
				try { Thread.sleep(len / 32); } catch (InterruptedException e) { }	// 16 kHz, 16 bit
				return len;
			}
		});
		View b = player.findViewById(R.id.btnIntercom);
		long t = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The looper is only moved on 400 ms, so the delayed start fires, when the hold is long
		// enough to be recorded; after the up event, another second of looper time lets the send
		// go out.
		if (ms > 400) ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		Thread.sleep(ms);
		b.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void holdingTheIntercomSendsTheRecordingToTheCamera() throws Exception {
		// A 1200 ms hold must give a file over 32000 bytes, and the camera must receive exactly
		// its length.
		File talk = new File(AppData.workingPath, "android_1600.aac");
		press(100);	// too short: not recorded, nothing sent
		Thread.sleep(300);
		assertFalse(talk.exists());
		press(1200);
		waitFor(() -> camera.talks.size() == 1);
		assertTrue(talk.length() > 32000);
		assertEquals(talk.length(), camera.talks.get(0).length);
		// With the camera refusing, the third hold must show the busy toast and add nothing to
		// talks.
		camera.refuse.add(3001);	// someone else talks: the camera is busy
		press(1200);
		waitFor(() -> player.getString(R.string.msg_busy_to_intercom).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, camera.talks.size());
	}

	@Test
	public void ipcHoldingTheIntercomSendsTheRecordingToTheCamera() throws Exception {
		press(1200);
		waitFor(() -> camera.talks.size() == 1);
		assertEquals(new File(AppData.workingPath, "android_1600.aac").length(), camera.talks.get(0).length);
	}

	@Test
	public void sirenAndAlarmButtonsReachTheCamera() throws Exception {
		player.findViewById(R.id.btnYelpPoe).performClick();
		waitFor(() -> camera.yelping && player.getString(R.string.txt_poe_yelp_opened).equals(ShadowToast.getTextOfLatestToast()));
		View alarm = player.findViewById(R.id.imgBtnAlarm);
		waitFor(() -> icon(alarm) == R.drawable.btn_control_alarm_a);	// the camera's state, read at open
		for (String on : new String[] { "0", "1" }) {
			alarm.performClick();
			waitFor(() -> on.equals(camera.settings.get("Alarm"))
					&& icon(alarm) == (on.equals("1") ? R.drawable.btn_control_alarm_a : R.drawable.btn_control_alarm)
					&& player.getString(on.equals("1") ? R.string.txt_alert_enable : R.string.txt_alert_disable).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void ipcScanButtonsReachTheCamera() throws Exception {
		// The ipc layout has no rocker, so findViewById returns null for it.
		assertNull(player.findViewById(R.id.rockerSurface));	// the rocker is for iBaby cameras only
		camera.ptz.clear();
		for (int id : new int[] { R.id.btnLeftRight, R.id.btnUpDown, R.id.btnStop, R.id.btnReset, R.id.btnZoomIn })
			player.findViewById(id).performClick();
		waitFor(() -> camera.ptz.size() >= 5);
		// The camera must get the commands in the same order as the buttons were pressed.
		assertEquals(Arrays.asList("PTZ_TURN_AUTO_H", "PTZ_TURN_AUTO_V", "PTZ_TURN_SCAN_STOP", "PTZ_TURN_RESET", "PTZ_TURN_TO_ENLARGE"), camera.ptz);	// in the order pressed
	}

	@Test
	public void draggingTheRockerTurnsTheCamera() throws Exception {
		camera.ptz.clear();
		View rocker = player.findViewById(R.id.rockerSurface);
		// c is half the width. The touch goes down at (c, c) and moves to (2c, c), straight right
		// to the edge, and the camera must get PTZ_TURN_TO_RIGHT.
		float c = rocker.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c, c, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);	// held: a drag, not a tap
		rocker.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 2 * c, c, 0));
		waitFor(() -> camera.ptz.contains("PTZ_TURN_TO_RIGHT"));
	}

	@Test
	public void temperatureIsShownAndTheHistoryListsTheReadingsOutOfRange() throws Exception {
		TextView temp = player.findViewById(R.id.txt_baby_temperature);
		// The shown text is the camera's current reading with no decimals, followed by ℃.
		waitFor(() -> String.format("%.0f℃", Camera.reading(System.currentTimeMillis())[0]).equals(temp.getText().toString()));
		int out = 0;
		// Counts the hours 0 to 23 whose reading is below 19 or above 28; the history must list
		// exactly that many.
		for (int h = 0; h < 24; h++) {
			float t = Camera.reading(h * 3600000L)[0];
			out += t < 19 || t > 28 ? 1 : 0;
		}
		for (int load = 0; load < 2; load++) {	// a second load lists the same records
			// mHistoryShown is reset before each load so the wait sees this load finish, not the
			// one before.
			player.mHistoryShown = false;
			player.findViewById(R.id.img_btn_baby_temperature).performClick();
			waitFor(() -> player.mHistoryShown);
			// The dialog's list, located by DSPSettingsDialogTest.find, must hold one row per
			// out-of-range hour.
			assertEquals(out, com.spoledge.aacdecoder.DSPSettingsDialogTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getCount());
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void temperatureOutOfRangeVibratesOnceAndStops() throws Exception {
		// The reading is fed directly, twice, with 35.0, which is outside range.
		for (int i = 0; i < 2; i++)	// the first reading after the I frame does not alarm
			player.getDataCurrentlySuccess("1@35.0@50.0");
		ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		// After two seconds of looper time the vibration must have stopped without anything else
		// being done.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(vibrator.isVibrating());
	}

	void endsWithTheMessage(int message) throws Exception {
		// Waits until the latest alert is actually showing, checks its message, then confirms it;
		// the confirmation must finish the player.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(message), Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(player.isFinishing());
	}

	@Test
	public void refusedLoginShowsLostConnectionAndEndsThePlayer() throws Exception {
		// With logins refused, the reconnect that the SD button causes fails.
		camera.refuse.add(2001);
		player.findViewById(R.id.btnVideoSD).performClick();	// the player connects again
		endsWithTheMessage(R.string.lost_connection);
	}

	@Test
	public void cameraGoingAwayEndsThePlayerWithTheTimeoutMessage() throws Exception {
		camera.stop();
		endsWithTheMessage(2131427609);
	}
}
