/*
 * Caches a temperature row's icon and text views so getView avoids repeated lookups.
 */
package com.zaldefen.ulife.ui;

import android.widget.TextView;

import com.zaldefen.widget.CircleImageView;

/**
 * 缓存列表项的控件
 */
class HistoryTemperatureDialogViewHolder {
    CircleImageView imgTemp;
    TextView txtTime;
    TextView txtTemp;
    TextView txtDate;
}
