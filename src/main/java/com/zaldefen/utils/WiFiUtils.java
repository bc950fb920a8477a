package com.zaldefen.utils;

public class WiFiUtils {

	/**
	 * 去掉SSID前后的双引号 (Android reports a connected SSID quoted); null stays null. Same rule as
	 * Wifi.removeDoubleQuotes.
	 */
	public static String removeDoubleQuotes(String ssid) {
		int len = ssid == null ? 0 : ssid.length();
		if (len > 1 && ssid.charAt(0) == '"' && ssid.charAt(len - 1) == '"')
			return ssid.substring(1, len - 1);
		return ssid;
	}
}
