package com.zaldefen.utils;

/**
 * Wi-Fi 加密方式. DESC is the text a scan result's capabilities carry for it ("[WPA2-PSK-CCMP]").
 */
public enum WifiCap {
	OPEN("OPEN"), WPA("WPA-PSK"), WPA2("WPA2-PSK");

	public final String DESC;

	WifiCap(String desc) {
		DESC = desc;
	}
}
