/*
 * Joins a camera's hotspot in simulation: the Wi-Fi connection reports an SSID equal to a camera
 * id that CameraLan answers for. A configured-networks broadcast then wakes the scanner, which
 * should open PlayerActivity for that camera at the address it answered from. Finally the test
 * stops scanning and checks that the scanner's thread ends.
 */
package com.zaldefen.ulife.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.Wifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraLan;

@RunWith(RobolectricTestRunner.class)
public class ApCamScanerTest {

	@Test
	public void joiningTheCamerasHotspotFindsItAndOpensThePlayer() throws Exception {
		System.setProperty("ulife.server.host", "127.0.0.1");
		CameraLan.add("7000000000000042", "Hotspot cam");
		AppData app = (AppData) RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("7000000000000042");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		app.sendBroadcast(new Intent("android.net.wifi.CONFIGURED_NETWORKS_CHANGE"));
		Intent player = null;
		// Makes up to 100 passes of idling the looper and sleeping 50 ms, about five seconds.
		for (int i = 0; i < 100 && (player = shadowOf(app).getNextStartedActivity()) == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("7000000000000042", player.getStringExtra("id"));
		assertEquals("127.0.0.1", player.getStringExtra("url"));
		Wifi.Opt.stopApCamScanning();
		// The thread is found by name. If it has already ended, the loop finds nothing and the
		// test passes.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("ap-cam-disconver-t")) {
				t.join(5000);
				assertFalse(t.isAlive());	// the scanner's thread ends with its scan
			}
	}
}
