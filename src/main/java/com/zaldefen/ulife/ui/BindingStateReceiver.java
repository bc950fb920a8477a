/*
 * Forwards binding-state result broadcasts to the installer screen, but only once that screen is
 * polling for binding state and already holds QR code info.
 */
package com.zaldefen.ulife.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 查询设备的绑定状态的广播接收者
 */
class BindingStateReceiver extends BroadcastReceiver {

	final DevInstaller installer;

	BindingStateReceiver(DevInstaller installer) {
		this.installer = installer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (installer.readyForQueryBindingState && installer.qrc != null) {
			installer.handleBindingResult(context, intent);
		}
	}
}
