package com.zaldefen.ulife.ui;

import android.net.wifi.ScanResult;
import android.widget.TextView;

class WifiViewHolder {
	final DevInstaller installer;
	ScanResult ret;
	TextView txt1;
	TextView txt2;

	WifiViewHolder(DevInstaller installer) {
		this.installer = installer;
	}
}
