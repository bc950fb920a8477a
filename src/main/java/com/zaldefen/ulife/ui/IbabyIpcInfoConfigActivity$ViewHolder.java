package com.zaldefen.ulife.ui;

import android.widget.ImageView;
import android.widget.TextView;

class IbabyIpcInfoConfigActivity$ViewHolder {

	public ImageView icon;
	public TextView name;
}
