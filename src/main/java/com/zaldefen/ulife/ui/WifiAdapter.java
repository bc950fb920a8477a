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

	private List rets = new ArrayList();

	WifiAdapter(DevInstaller installer) {
		this.installer = installer;
	}

	@Override
	public int getCount() {
		return rets.size();
	}

	@Override
	public Object getItem(int position) {
		return rets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WifiViewHolder holder = null;
		if (null == convertView) {
			holder = new WifiViewHolder(this.installer);
			convertView = this.installer.inflater.inflate(R.layout.device_item, null);
			holder.txt1 = (TextView) convertView.findViewById(android.R.id.text1);
			holder.txt2 = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (WifiViewHolder) convertView.getTag();
		}
		holder.ret = (ScanResult) rets.get(position);
		
		if (holder.ret.SSID == null) {
			holder.txt1.setText(R.string.ssid_illegal_null);
		}else {
			holder.txt1.setText(holder.ret.SSID);
		}
		
		holder.txt2.setText(holder.ret.capabilities);
		return convertView;
	}

	public void setResults(List rets) {
		this.rets.clear();
		if (null != rets)
			this.rets = rets;
	}
}
