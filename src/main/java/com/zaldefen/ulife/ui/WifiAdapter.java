/*
 * Supplies the Wi-Fi list rows from the latest scan results. Each row recycles a WifiViewHolder
 * stored in its tag, and onItemClick later reads the chosen ScanResult back from that tag.
 */
package com.zaldefen.ulife.ui;

import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldefen.ulife.R;

import java.util.ArrayList;
import java.util.List;

class WifiAdapter extends BaseAdapter {

	final DevInstaller installer;

	/**
	 * Raw list of ScanResult items, replaced by setResults.
	 */
	private List scanResults = new ArrayList();

	WifiAdapter(DevInstaller installer) {
		this.installer = installer;
	}

	@Override
	public int getCount() {
		return scanResults.size();
	}

	@Override
	public Object getItem(int position) {
		return scanResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WifiViewHolder holder = null;
		// A new row inflates the layout and caches its two text views in the holder. Recycled rows
		// reuse the holder and only rebind the ScanResult.
		if (null == convertView) {
			holder = new WifiViewHolder(this.installer);
			convertView = this.installer.inflater.inflate(R.layout.device_item, null);
			holder.txtSsid = (TextView) convertView.findViewById(android.R.id.text1);
			holder.txtCapabilities = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (WifiViewHolder) convertView.getTag();
		}
		holder.scanResult = (ScanResult) scanResults.get(position);
		
		if (holder.scanResult.SSID == null) {
			holder.txtSsid.setText(R.string.ssid_illegal_null);
		}else {
			holder.txtSsid.setText(holder.scanResult.SSID);
		}
		
		holder.txtCapabilities.setText(holder.scanResult.capabilities);
		return convertView;
	}

	/**
	 * A null list leaves the adapter empty. Otherwise the given list itself is kept, not copied.
	 */
	public void setResults(List scanResults) {
		this.scanResults.clear();
		if (null != scanResults)
			this.scanResults = scanResults;
	}
}
