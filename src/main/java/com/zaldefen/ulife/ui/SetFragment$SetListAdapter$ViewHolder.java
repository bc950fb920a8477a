package com.zaldefen.ulife.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.widget.MySwitch;

public final class SetFragment$SetListAdapter$ViewHolder {
	public TextView title;
	public TextView version;
	public MySwitch mySwitch;
	public ImageView imgLeft, img;

	public SetFragment$SetListAdapter$ViewHolder(SetFragment$SetListAdapter adapter) {
		this.adapter = adapter;
	}

	final SetFragment$SetListAdapter adapter;
}
