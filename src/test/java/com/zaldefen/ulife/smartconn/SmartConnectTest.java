/*
 * Walks SmartConnect.api.start through its refusals and then two sends. A listener registered on
 * a_2 records the SSID, password and third string of each send. It is added first and removed at
 * the end so it does not linger into other tests.
 */
package com.zaldefen.ulife.smartconn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.mediatek.elian.a_2;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartConnectTest {

	@Test
	public void startChecksSsidWifiAndScanThenSends() {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		final String[] heard = new String[3];
		a_2.Listener camera = (s, p, i) -> { heard[0] = s; heard[1] = p; heard[2] = i; };
		a_2.listen(camera);
		assertEquals(0, SmartConnect.api.init());
		// The expected refusal codes are -2 for a null SSID, -3 for a quoted empty one, -5 with
		// Wi-Fi off, and -6 when no scan result has the SSID. None of them sends, so heard stays
		// null.
		assertEquals(-2, SmartConnect.api.start(app, null, "pw", null));
		assertEquals(-3, SmartConnect.api.start(app, "\"\"", "pw", null));
		wm.setWifiEnabled(false);
		assertEquals(-5, SmartConnect.api.start(app, "home", "pw", null));
		wm.setWifiEnabled(true);
		assertEquals(-6, SmartConnect.api.start(app, "home", "pw", null));
		assertNull(heard[0]);
		ScanResult r = new ScanResult();
		r.SSID = "home";
		r.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(wm).setScanResults(Arrays.asList(r));
		// The quotes around the SSID are dropped before sending, and the five-argument form passes
		// its third string on.
		assertEquals(0, SmartConnect.api.start(app, "\"home\"", "secret", "extra", null));
		assertArrayEquals(new String[] { "home", "secret", "extra" }, heard);
		// The four-argument form sends an empty third string.
		assertEquals(0, SmartConnect.api.start(app, "home", "secret", "0a:1b:2c:3d:4e:5f"));	// the access point's BSSID
		assertArrayEquals(new String[] { "home", "secret", "" }, heard);
		assertEquals(0, SmartConnect.api.stop());
		a_2.unlisten(camera);
	}
}
