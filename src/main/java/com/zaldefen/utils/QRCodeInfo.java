package com.zaldefen.utils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * 二维码信息: what a camera needs to join the Wi-Fi and bind itself to the user. getInfo() gives
 * it as one text, the content of the QR code and of the smart-connect data:
 * WIFI:O:opt;T:type;S:ssid;P:pwd;U:usr;F:flag;; where \ ; , : " inside a value are escaped by a
 * backslash. flag is the checksum (set by build()) that the camera reports its binding under and
 * the app queries the binding state with.
 */
public class QRCodeInfo {

	public enum OPT {
		/** 配置WIFI并绑定设备 */
		CFG_WIFI_AND_BIND
	}

	public OPT opt = OPT.CFG_WIFI_AND_BIND;
	public WifiCap type;
	public String ssid;
	public String pwd;
	public String usr;
	public String flag;

	public void build() {
		CRC32 crc = new CRC32();
		crc.update((opt + "\n" + type + "\n" + ssid + "\n" + pwd + "\n" + usr).getBytes(StandardCharsets.UTF_8));
		flag = String.format("%08x", crc.getValue());
	}

	public String getInfo() {
		return "WIFI:O:" + esc(opt) + ";T:" + esc(type) + ";S:" + esc(ssid) + ";P:" + esc(pwd) + ";U:" + esc(usr)
				+ ";F:" + esc(flag) + ";;";
	}

	private static String esc(Object v) {
		return v == null ? "" : v.toString().replaceAll("([\\\\;,:\"])", "\\\\$1");
	}
}
