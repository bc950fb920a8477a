/*
 * TabHost that catches a NullPointerException thrown while dispatching a window focus change,
 * prints its stack trace and carries on instead of letting it propagate.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import java.util.Map;

public class MyTabHost extends TabHost {
	public MyTabHost(Context context) {
		super(context);
	}

	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The map argument is ignored.
	 */
	public MyTabHost(Context context, AttributeSet attrs, Map map) {
		super(context, attrs);
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		try {
			super.dispatchWindowFocusChanged(hasFocus);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
