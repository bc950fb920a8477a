/*
 * Refreshes the installer's Wi-Fi list when a scan completes, but only while the list panel is
 * open. When results are taken, it stops the refresh button's spin animation.
 */
package com.zaldefen.ulife.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.zaldefen.sdk.debug.dbg;

class ScanResultsReceiver extends BroadcastReceiver {

	final DevInstaller installer;

	ScanResultsReceiver(DevInstaller installer) {
		this.installer = installer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			dbg.i("获取扫描到的WiFi设备:", installer.wifi.getScanResults());
			if (installer.canHandleScanResult==true && installer.wifi.getScanResults()!=null) {
				// The item click listener is detached while the adapter takes the new results and
				// is reattached afterwards.
				installer.listWifi.setOnItemClickListener(null);
				installer.adapter.setResults(installer.wifi.getScanResults());
				installer.adapter.notifyDataSetChanged();
				installer.listWifi.setOnItemClickListener(installer);
				installer.rotaAnim.cancel();
			}
		}
	}
}
