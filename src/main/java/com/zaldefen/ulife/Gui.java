/*
 * Shows toasts from any thread by posting to the handler given in init, which must run first. One
 * shared Toast is reused for every message.
 */
package com.zaldefen.ulife;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public enum Gui {
	Opt; // option

	private Handler mHandler;
	Toast mToast;

	public void init(Context context, Handler handler) {
		mHandler = handler;
		mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	}

	public void toast(int resid) {
		mHandler.post(new GuiToastResource(this, resid));
	}

	public void toast(String msg) {
		mHandler.post(new GuiToastMessage(this, msg));
	}

}
