/*
 * Holds one list row's text views and its ScanResult, which onItemClick reads back from the row's
 * tag.
 */
package com.zaldefen.ulife.ui;

import android.net.wifi.ScanResult;
import android.widget.TextView;

class WifiViewHolder {
	final DevInstaller installer;
	ScanResult scanResult;
	TextView txtSsid;
	TextView txtCapabilities;

	WifiViewHolder(DevInstaller installer) {
		this.installer = installer;
	}
}
