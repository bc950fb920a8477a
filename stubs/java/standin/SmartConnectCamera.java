/*
 * Stand-in for a camera in Wi-Fi set-up mode (not the maker's firmware): it listens on the
 * smart-connect loopback of com.mediatek.elian.a_2, joins the Wi-Fi it is near when the SSID and
 * password heard are that network's, and then binds itself at the cloud stand-in to the user
 * named in the QR info (WIFI:...;U:user;F:checksum;;) and reports the binding under that checksum
 * (state 2, done), which the app's binding query finds, and the GVAP stand-in pushes
 * NOTIFY_DEVBOUND to the user. A wrong password or another network binds nothing.
 */
package standin;

import com.mediatek.elian.a_2;

import java.util.HashMap;
import java.util.Map;

public class SmartConnectCamera implements a_2.Listener {
	public final String id;
	private final Cloud cloud;
	private final String wifiSsid, wifiPassword;
	/** the user it bound itself to, null before */
	public volatile String boundTo;

	public SmartConnectCamera(Cloud cloud, String id, String wifiSsid, String wifiPassword) {
		this.cloud = cloud;
		this.id = id;
		this.wifiSsid = wifiSsid;
		this.wifiPassword = wifiPassword;
	}

	public SmartConnectCamera start() {
		a_2.listen(this);
		return this;
	}

	public void stop() {
		a_2.unlisten(this);
	}

	@Override
	public void heard(String ssid, String pwd, String info) {
		if (!wifiSsid.equals(ssid) || !wifiPassword.equals(pwd))
			return;
		Map<String, String> q = parse(info);
		String user = q.get("U");
		if (user == null || user.isEmpty() || !"CFG_WIFI_AND_BIND".equals(q.get("O")))
			return;
		cloud.addDevice(id, "camera " + id, null);
		if (cloud.bind(user, id)) {
			boundTo = user;
			cloud.reportBinding(user, q.get("F"), id, 2);
			GvapCloudServer.devBound(user, id);
		}
	}

	/** WIFI:K:value;K:value;; with \ escaping the next character */
	static Map<String, String> parse(String info) {
		Map<String, String> m = new HashMap<String, String>();
		if (info == null || !info.startsWith("WIFI:"))
			return m;
		StringBuilder sb = new StringBuilder();
		String key = null;
		for (int i = 5; i < info.length(); i++) {
			char c = info.charAt(i);
			if (c == '\\' && i + 1 < info.length())
				sb.append(info.charAt(++i));
			else if (c == ':' && key == null) {
				key = sb.toString();
				sb.setLength(0);
			} else if (c == ';') {
				if (key != null)
					m.put(key, sb.toString());
				key = null;
				sb.setLength(0);
			} else
				sb.append(c);
		}
		return m;
	}
}
