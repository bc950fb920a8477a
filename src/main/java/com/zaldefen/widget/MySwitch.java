package com.zaldefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The settings rows' on/off switch: a platform Switch, so setChecked and the
 * CompoundButton.OnCheckedChangeListener behave as the callers expect.
 */
public class MySwitch extends Switch {

	public MySwitch(Context context) {
		super(context);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
