/*
 * A plain holder for one row of a device list, with no methods or logic of its own: public string
 * constants for keys and serial-number heads, plus mutable fields that callers fill in for the
 * row's data and its views.
 */
package com.zaldefen.ulife.ui;

import android.view.View;
import android.widget.ImageView;

import com.zaldefen.ulife.data.Group;
import com.zaldefen.widget.MarqueeTextView;

public class DevListItem {
	/**
	 * The KEY_ constants are string keys with no behaviour here; callers use them to tag item
	 * data.
	 */
	public static final String KEY_ROOT = "grandParent_group";
	public static final String KEY_STATE = "status";
	public static final String KEY_IS_SPLITER = "spliter";
	public static final String KEY_TITLE = "title";
	public static final String KEY_INFO = "info";
	public static final String KEY_IS_SHARED = "shared";
	public static final String KEY_GROUP = "group";
	public static final String KEY_DEV = "device";
	public static final String KEY_SPLITER_HEAD="spliter_head";
	public static final String KEY_ONLINE="isOnline";
	
	public static final String KEY_IMG = "img";
	public static final String KEY_EMPTY="empty";

	public static final String SERIAL_HEAD_IBABY = "7626388";
	public static final String SERIAL_HEAD_IPC = "7621888";
	public static final String SERIAL_HEAD_POE = "53203888";
	public static final String SERIAL_HEAD_38ALLFUNC = "7621333";
	public static final String SERIAL_HEAD_IDVR = "63203888";
	public static final String SERIAL_HEAD_POE2 = "56251";

	/**
	 * All three flags start false; a caller sets them per row to mark it as a shared device, a
	 * splitter or an empty item.
	 */
	public boolean isSharedDev = false;
	public boolean isSpliter = false;
	public boolean isEmpty=false;
	// list
	public String itemType;
	/**
	 * These list fields stay null or zero until a caller assigns them.
	 */
	public int position;
	public Group group;
	public String grandParent_group;
	public View contentView;
	public View spliterView;
	// content
	public ImageView imgCamera;
	public ImageView imgType;
	public boolean online;
	public MarqueeTextView txtCamId;
	public MarqueeTextView txtOffLine;
	public MarqueeTextView title;
	public String mType;
	
}
