/*
 * Stand-in for a vendor's native smart-connect library (not the vendor's code, which can't be had
 * here): init, start and stop with result codes 0 = done, -1 = not initialised / nothing sent,
 * -2 = no SSID. What it sends goes on the same loopback "air" as com.mediatek.elian.a_2, where a
 * camera stand-in hears it (ssid, psk, and pws as the extra data).
 */
package mediatek.android.IoTManager;

import com.mediatek.elian.a_2;

public class IoTManagerNative {
	private boolean inited;

	public int InitSmartConnection() {
		inited = true;
		return 0;
	}

	public int StartSmartConnection(String ssid, String psk, char[] pws, String bssid, byte authMode) {
		if (!inited)
			return -1;
		return a_2.send(ssid, psk, new String(pws)) == 0 ? 0 : -2;
	}

	public int StopSmartConnection() {
		if (!inited)
			return -1;
		a_2.stop();
		return 0;
	}
}
