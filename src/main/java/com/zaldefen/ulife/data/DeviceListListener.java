/*
 * Callback that DeviceList calls after each change it announces through listUpdated.
 */
package com.zaldefen.ulife.data;

public interface DeviceListListener {
	
	public void onListUpdate();
}
