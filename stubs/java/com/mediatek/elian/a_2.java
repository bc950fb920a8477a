/*
 * Stand-in for the phone side of a vendor's Wi-Fi smart-connect sender (not the vendor's code,
 * which is a native library that can't be had here). The real sender keeps broadcasting SSID,
 * password and extra data in Wi-Fi frames until stopped; here "the air" is this class: a camera
 * stand-in on this machine listen()s and hears what is being sent, at once and for as long as it
 * is sent. mediatek.android.IoTManager.IoTManagerNative sends through it too.
 * Members, as the app calls them: a() init, a(ctx, ssid) auth mode of a network, a(ssid, pwd,
 * info, auth) start sending, b() stop, c() release.
 */
package com.mediatek.elian;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
	/** what a camera in set-up mode hears */
	public interface Listener {
		void heard(String ssid, String pwd, String info);
	}

	private static final List<Listener> cameras = new CopyOnWriteArrayList<Listener>();
	private static String[] sending;
	private static boolean inited;

	public static void listen(Listener l) {
		cameras.add(l);
		String[] s = sending;
		if (s != null)
			l.heard(s[0], s[1], s[2]);
	}

	public static void unlisten(Listener l) {
		cameras.remove(l);
	}

	/** Puts data on the air until stop(); 0, or -1 without an SSID. */
	public static int send(String ssid, String pwd, String info) {
		if (ssid == null || ssid.isEmpty())
			return -1;
		sending = new String[] { ssid, pwd == null ? "" : pwd, info };
		for (Listener l : cameras)
			l.heard(ssid, sending[1], info);
		return 0;
	}

	public static void stop() {
		sending = null;
	}

	/** init; gives the sender's description */
	public static String a() {
		inited = true;
		return "smart-connect stand-in";
	}

	/** auth mode of ssid in the scan results: 0 open, 1 WEP, 2 WPA, 3 WPA2, -1 not seen */
	public static int a(Context ctx, String ssid) {
		List<ScanResult> rs = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getScanResults();
		if (rs != null)
			for (ScanResult r : rs)
				if (r.SSID != null && r.SSID.equals(ssid)) {
					String c = r.capabilities == null ? "" : r.capabilities;
					return c.contains("WPA2") ? 3 : c.contains("WPA") ? 2 : c.contains("WEP") ? 1 : 0;
				}
		return -1;
	}

	/** start sending; 0, -1 without an SSID, -2 before init */
	public static int a(String ssid, String pwd, String info, int auth) {
		return inited ? send(ssid, pwd, info) : -2;
	}

	/** stop sending */
	public static void b() {
		stop();
	}

	/** release */
	public static void c() {
		stop();
		inited = false;
	}
}
