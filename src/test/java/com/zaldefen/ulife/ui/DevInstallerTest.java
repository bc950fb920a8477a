/*
 * Drives DevInstaller's Wi-Fi setup against a SmartConnectCamera and a Cloud that records binding
 * states. After Set Wi-Fi the installer asks GosIntentService for states. runService runs each
 * queued request by hand and delivers its broadcast, so the test decides how many polls happen.
 * Another path ends setup on a device-bound push heard after a GVAP login. Each test starts the
 * camera before AppData.init, then stops it and releases the app afterwards.
 */
package com.zaldefen.ulife.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.GosIntentService;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.SmartConnectCamera;

@RunWith(RobolectricTestRunner.class)
public class DevInstallerTest {
	private Cloud cloud;
	private AppData app;
	private SmartConnectCamera camera;
	private DevInstaller installer;
	/** escaped in the QR info, or the camera would read "U:x" as the user */
	private static final String PWD = "se;U:x\\";
	/**
	 * Collects every GVAP event the app reports, so a test can wait for a given command.
	 */
	private final LinkedBlockingQueue<GvapEvent> events = new LinkedBlockingQueue<GvapEvent>();

	@Before
	public void setUp() throws Exception {
		cloud = Cloud.startAll();
		cloud.register("inst1", "123456", "i@example.org");
		app = (AppData) RuntimeEnvironment.getApplication();
		app.setAccountInfo(new AccountInfo("inst1", "123456"));
		// The camera is given network home and PWD, which pick(0) and setWifi(PWD) supply; any
		// other password leaves it unbound.
		camera = new SmartConnectCamera(cloud, "1111222233334444", "home", PWD).start();
		app.init();
		app.addGvapEventListener("test", events::add);
		installer = Robolectric.buildActivity(DevInstaller.class).setup().get();
	}

	@After
	public void tearDown() {
		camera.stop();
		app.release();
	}

	private static ScanResult scan(String ssid, String caps) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = caps;
		return r;
	}

	/** Opens the network list, as the pick button does, and picks the row of the scan. */
	private void pick(int row) {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Row 0 is home with WPA2. Row 1 is an open network whose 22-character name the installer
		// refuses with over_max_ssid.
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>(Arrays.asList(scan("home", "[WPA2-PSK-CCMP][ESS]"),
				scan("a-network-name-over-20", "[ESS]"))));
		installer.findViewById(R.id.btn_pick_ssid).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) installer.findViewById(R.id.list_wifi);
		// Clicks through the adapter's own view for the row, as a tap would, then idles so the
		// choice reaches the form.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowLooper.idleMainLooper();
	}

	private void setWifi(String pwd) {
		((EditText) installer.findViewById(R.id.edit_pwd)).setText(pwd);
		installer.findViewById(R.id.btn_set_wifi).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the GosIntentService request the installer started last and delivers its answer. */
	private void runService() throws Exception {
		Intent svr = shadowOf(app).getNextStartedService();
		// The count taken beforehand lets the wait stop at the first new broadcast, after at most
		// 100 × 50 ms.
		int before = shadowOf(app).getBroadcastIntents().size();
		Robolectric.buildService(GosIntentService.class, svr).create().startCommand(0, 1);
		for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().size() == before; i++)
			Thread.sleep(50);
		// The installer's receiver gets the broadcast only once the main looper runs.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wifiSetUpBindsCameraAndPollingEndsWhenBound() throws Exception {
		pick(0);
		setWifi(PWD);
		// Set Wi-Fi alone binds the camera; the installer learns of it only through the polls
		// below.
		assertEquals("inst1", camera.boundTo);
		// Put into the same binding-state map, so the query returns two entries and only
		// 1111222233334444 should count as done.
		cloud.bindingStates.values().iterator().next().put("5555666677778888", 0); // a second camera, not bound
		runService(); // the first query finds the camera bound
		assertEquals(View.VISIBLE, installer.findViewById(R.id.pnl_install_done).getVisibility());
		assertTrue(((TextView) installer.findViewById(R.id.txt_binding_state)).getText().toString().startsWith("1111222233334444"));
		assertEquals(installer.getString(R.string.btn_go_back), ((Button) installer.findViewById(R.id.btn_install_done)).getText().toString());
		runService(); // then clears the binding state
		assertTrue(cloud.bindingStates.isEmpty());
		// Three minutes of looper time would fire any pending poll, so no further service request
		// shows that polling stopped once the camera was bound.
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(View.GONE, installer.findViewById(R.id.pnl_install_failed).getVisibility());
	}

	@Test
	public void ssidAndPasswordChecks() throws Exception {
		pick(1);
		// The long network is refused and no SSID is kept, so the empty-password attempt below
		// fails on the SSID first.
		assertEquals(installer.getString(R.string.over_max_ssid), ShadowToast.getTextOfLatestToast());
		((EditText) installer.findViewById(R.id.txt_devname_edit)).setText("");
		setWifi("");
		assertEquals(installer.getString(R.string.err_wifi_empty_ssid), ShadowToast.getTextOfLatestToast());
		pick(0);
		setWifi("");
		assertEquals(installer.getString(R.string.err_wifi_empty_pwd), ShadowToast.getTextOfLatestToast());
		EditText pwd = (EditText) installer.findViewById(R.id.edit_pwd);
		pwd.setText("12345678901234567890");
		// With the cursor at the end, the append acts like typing a 21st character. The installer
		// is expected to undo it, leaving 20, and show err_wifi_pwd_length.
		pwd.setSelection(20);
		pwd.getText().append("1"); // a 21st character typed
		ShadowLooper.idleMainLooper();
		assertEquals(20, pwd.length());
		assertEquals(installer.getString(R.string.err_wifi_pwd_length), ShadowToast.getTextOfLatestToast());
		setWifi("wrong-password");
		// A wrong password leaves the camera unbound, and after three minutes of looper time the
		// failure panel is expected.
		assertNull(camera.boundTo);
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		assertEquals(View.VISIBLE, installer.findViewById(R.id.pnl_install_failed).getVisibility());
	}

	@Test
	public void devBoundPushEndsSetUpAndGoesToTheList() throws Exception {
		// Logs in to the GVAP service first. The loop discards events until CMD_LOGIN arrives, and
		// each poll waits up to 20 s.
		app.getGVAPService().login(app.getAccountInfo());
		for (GvapEvent e; (e = events.poll(20, TimeUnit.SECONDS)).getCommandID() != GvapCommand.CMD_LOGIN;)
			;
		pick(0);
		setWifi(PWD);
		View done = installer.findViewById(R.id.pnl_install_done);
		// There is no runService here, so the done panel must come from the push alone, within
		// about five seconds.
		for (int i = 0; i < 100 && done.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, done.getVisibility());
		// The state text is the camera id and a colon, then the done label on its own indented
		// line.
		assertEquals("1111222233334444:\n " + installer.getString(R.string.binding_device_state_done) + "\n",
				((TextView) installer.findViewById(R.id.txt_binding_state)).getText().toString());
		// Done then leads to MainActivity.
		installer.findViewById(R.id.btn_install_done).performClick();
		Intent next = null;
		for (int i = 0; i < 100 && (next = shadowOf(installer).getNextStartedActivity()) == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
