/*
 * Runs the account jobs of MainActivity against a Cloud started afresh before each test: logging
 * in, registering, resetting and changing passwords, listing devices, exiting, and being logged
 * out. Each test types into fields by id, presses buttons, then polls with waitFor until the
 * screen, a toast, an alert dialog or the cloud's accounts and devices show the result. waitFor is
 * static and is also imported by the other activity tests. Tests that close the cloud's GVAP
 * server restart it in finally, so a failed assertion does not leave it down.
 */
package com.zaldefen.ulife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.Wifi;
import com.zaldefen.ulife.data.Device;

import java.io.Closeable;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraLan;
import standin.Cloud;
import standin.GvapCloudServer;

/** The account jobs as a user runs them on MainActivity, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Cloud cloud;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// The cloud starts before the activity is built, so the activity meets a running cloud
		// from its first call.
		cloud = Cloud.startAll();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Up to 400 polls, each running the main looper's due messages and then sleeping 50 ms, which
	 * is about 20 seconds in all. Replies from background threads only reach the UI once the
	 * looper runs, which is why it is idled and not just slept. The final assertTrue checks once
	 * more, so a condition met on the last sleep still passes.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Both fields are filled before the click, since the click reads them.
	 */
	private void login(String user, String password) {
		type(R.id.edtUser, user);
		type(R.id.edtPassword, password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * Blocks until some alert dialog exists, then returns its message text.
	 */
	private String errorShown() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Narrows Robolectric's shadowOf to AlertDialog, so getMessage and getTitle are reachable
	 * without a cast.
	 */
	private static ShadowAlertDialog shadowOf(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}

	@Test
	public void startsThroughAppDataOnTheLoginScreen() {
		AppData app = (AppData) activity.getApplication();
		// By the time the activity is set up, the application has already initialised its GVAP
		// service.
		assertTrue(app.getGVAPService().isInit());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void loginListsOwnAndSharedDevices() throws Exception {
		// Two accounts each own one device, and the second device is also shared with the first
		// account.
		cloud.register("anna", "123456", "anna@mail.org");
		cloud.register("ben", "123456", "ben@mail.org");
		cloud.addDevice("7000000000000011", "Hall", "127.0.0.1:5552");
		cloud.bind("anna", "7000000000000011");
		cloud.addDevice("7000000000000012", "Porch", "127.0.0.1:5552");
		cloud.bind("ben", "7000000000000012");
		cloud.devices.get("7000000000000012").sharedWith.put("anna", 1);
		login("anna", "123456");
		final ListView list = (ListView) activity.findViewById(R.id.list_devices);
		// Waits for the adapter to hold three entries and for the first device to report status 2,
		// which PlayerActivityTest's at() also takes as online. Each entry is a map with "device",
		// "title" and "isOnline" keys.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 3
				&& ((Device) ((Map) list.getAdapter().getItem(0)).get("device")).getUlifeInfo().getStatus() == 2);
		Map own = (Map) list.getAdapter().getItem(0);
		assertEquals("Hall", own.get("title"));
		assertEquals(Boolean.TRUE, own.get("isOnline"));
		// The shared device appears at index 2.
		assertEquals("Porch", ((Map) list.getAdapter().getItem(2)).get("title"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
		cloud.register("carl", "123456", "carl@mail.org");
		// An empty password is turned down on the phone: the toast is checked at once, without
		// waiting for the cloud.
		login("carl", "");
		assertEquals(activity.getString(R.string.invalid_username_or_password), ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the cloud, whose error text appears in the dialog, and the
		// device list stays hidden.
		login("carl", "654321");
		assertEquals("Wrong user name or password", errorShown());
		assertEquals(View.GONE, activity.findViewById(R.id.list_devices).getVisibility());
	}

	@Test
	public void forgotPasswordFromTheLoginScreen() throws Exception {
		cloud.register("hugo", "123456", "hugo@mail.org");
		// The button with id btn_singUp starts FindPwdActivity, which is built here from the
		// Intent it started.
		activity.findViewById(R.id.btn_singUp).performClick();
		Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		final FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, started).setup().get();
		((EditText) find.findViewById(R.id.edit_userName)).setText("hugo");
		((EditText) find.findViewById(R.id.edit_email)).setText("hugo@mail.org");
		find.findViewById(R.id.btn_enter).performClick();
		final TextView done = (TextView) find.findViewById(R.id.txt_FindPwd_success);
		waitFor(() -> done.getVisibility() == View.VISIBLE);
		((EditText) find.findViewById(R.id.edit_userName)).setText("nobody");
		find.findViewById(R.id.btn_enter).performClick();
		waitFor(() -> "user nobody does not exist".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Remember unchecked when the login screen stops: the next one keeps it unchecked. */
	@Test
	public void uncheckedRememberIsKept() throws Exception {
		// The first screen is paused and stopped after the box is unchecked, so the next screen
		// starts from whatever the first one saved on stopping.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		((CheckBox) first.get().findViewById(R.id.chk_remember)).setChecked(false);
		first.pause().stop();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(((CheckBox) activity.findViewById(R.id.chk_remember)).isChecked());
	}

	/** Fills the register form (password 123456, repeated as given) and sends it. */
	private void register(String user, String passwordAgain) {
		// The looper is idled after switching tabs so the register form is up before its fields
		// are typed into.
		activity.findViewById(R.id.btn_tab_register).performClick();
		ShadowLooper.idleMainLooper();
		type(R.id.usernameEdit, user);
		type(R.id.et_email, user + "@mail.org");
		type(R.id.passwordEdit, "123456");
		type(R.id.passwordAgainEdit, passwordAgain);
		activity.findViewById(R.id.btn_register).performClick();
	}

	@Test
	public void registerThenLogin() throws Exception {
		// A name with a space and "!" fails the name pattern; then a repeated password that does
		// not match is refused; retyping it and sending again registers the account.
		register("do ra!", "123456");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.username_pattern_invalid)));
		register("dora", "1234567");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.register_match_prompt)));
		type(R.id.passwordAgainEdit, "123456");
		activity.findViewById(R.id.btn_register).performClick();
		waitFor(() -> activity.findViewById(R.id.btn_login) != null);
		assertTrue(cloud.accounts.containsKey("dora"));
		login("dora", "123456");
		waitFor(() -> activity.findViewById(R.id.list_devices).getVisibility() == View.VISIBLE);
	}

	/** The cloud's GVAP servers are down: login and register end in the timeout error. */
	@Test
	public void unreachableCloudShowsTheTimeoutError() throws Exception {
		// The login must fail with the timeout message under the loginFail title.
		stopCloud();
		try {
			login("ivy", "123456");
			assertEquals(activity.getString(R.string.opt_timeout), errorShown());
			assertEquals(activity.getString(R.string.loginFail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// Without the reset, errorShown would return the login dialog that is still latest,
			// instead of waiting for the one register shows.
			ShadowAlertDialog.reset();
			register("ivy", "123456");
			assertEquals(activity.getString(R.string.opt_timeout), errorShown());
		} finally {
			GvapCloudServer.start(cloud);
		}
	}

	/**
	 * The running server is found in the system properties under GvapCloudServer's class name and
	 * must be Closeable.
	 */
	private static void stopCloud() throws java.io.IOException {
		((Closeable) System.getProperties().get(GvapCloudServer.class.getName())).close();
	}

	@Test
	public void registeringAnExistingNameIsRefused() throws Exception {
		cloud.register("erik", "123456", "erik@mail.org");
		register("erik", "123456");
		assertEquals("User name already exists", errorShown());
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		cloud.register("fay", "123456", "fay@mail.org");
		login("fay", "123456");
		waitFor(() -> activity.findViewById(R.id.btn_change_pwd).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.btn_change_pwd).performClick();
		ShadowLooper.idleMainLooper();
		type(R.id.edit_password_old, "123456");
		type(R.id.edit_password_new, "abcdef");
		type(R.id.edit_confirm_password, "abcdef");
		activity.findViewById(R.id.save_button).performClick();
		// The change counts once the cloud stores the new password, and from then on cloud.login
		// with the old one returns null.
		waitFor(() -> "abcdef".equals(cloud.accounts.get("fay").password));
		assertTrue(cloud.login("fay", "123456") == null);
		stopCloud(); // the next change, with the cloud down, ends in the timeout error
		try {
			activity.findViewById(R.id.btn_change_pwd).performClick();
			ShadowLooper.idleMainLooper();
			type(R.id.edit_password_old, "abcdef");
			type(R.id.edit_password_new, "123456");
			type(R.id.edit_confirm_password, "123456");
			activity.findViewById(R.id.save_button).performClick();
			assertEquals(activity.getString(R.string.opt_timeout), errorShown());
		} finally {
			GvapCloudServer.start(cloud);
		}
	}

	@Test
	public void exitFinishesAndRefreshRereadsTheList() throws Exception {
		cloud.register("gus", "123456", "gus@mail.org");
		login("gus", "123456");
		final ListView list = (ListView) activity.findViewById(R.id.list_devices);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The device is added after the list is shown, so it only appears when the list is read
		// again.
		cloud.addDevice("7000000000000013", "Attic", "127.0.0.1:5552");
		cloud.bind("gus", "7000000000000013");
		activity.findViewById(R.id.btn_tab_settings).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("gus", ((TextView) activity.findViewById(R.id.txt_user)).getText().toString());
		ListView settings = (ListView) activity.findViewById(R.id.lv_setting);
		// The first settings row rereads the list, which must now hold the new device.
		settings.performItemClick(settings.getChildAt(0), 0, 0);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		activity.findViewById(R.id.btn_tab_settings).performClick();
		ShadowLooper.idleMainLooper();
		// Exit is on the settings tab, so the tab is opened again first.
		activity.findViewById(R.id.button_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Joining a camera's hotspot (Wifi.displayApCam) sends reset_main: back to the login screen, logged out. */
	@Test
	public void joiningACamerasHotspotLogsOutToTheLoginScreen() throws Exception {
		cloud.register("kim", "123456", "kim@mail.org");
		login("kim", "123456");
		waitFor(() -> activity.findViewById(R.id.list_devices).getVisibility() == View.VISIBLE);
		// CameraLan gets a camera whose id matches the SSID set below; the broadcast makes the app
		// look at the connection.
		CameraLan.add("7000000000000043", "Hotspot cam");
		WifiInfo info = ShadowWifiInfo.newInstance();
		org.robolectric.Shadows.shadowOf(info).setSSID("7000000000000043");
		org.robolectric.Shadows.shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		activity.sendBroadcast(new Intent("android.net.wifi.CONFIGURED_NETWORKS_CHANGE"));
		try {
			waitFor(() -> activity.findViewById(R.id.list_devices).getVisibility() == View.GONE);
		} finally {
			// Scanning is stopped in finally so it does not keep running after the test.
			Wifi.Opt.stopApCamScanning();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_tab_settings).getVisibility());
		assertTrue(!((AppData) activity.getApplication()).getAccountInfo().isLogined());
	}
}
