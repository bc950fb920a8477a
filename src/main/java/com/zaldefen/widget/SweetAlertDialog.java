package com.zaldefen.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal box with a title. Type 5 (PROGRESS_TYPE) shows a spinner above the title and is
 * started with startToLoad.
 */
public class SweetAlertDialog extends Dialog {
	public static final int PROGRESS_TYPE = 5;

	public interface OnLoaderTimeoutListener {
		void onLoaderTimeout();
	}

	private final TextView mTitle;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(40, 40, 40, 40);
		if (alertType == PROGRESS_TYPE) {
			root.addView(new ProgressBar(context));
		}
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.BLACK);
		root.addView(mTitle);
		setContentView(root);
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitle.setText(text);
		return this;
	}

	/**
	 * Shows the dialog. If it is still showing after timeoutMs (nobody dismissed it because the
	 * load ended), it is dismissed and onTimeout runs on the main thread.
	 */
	public void startToLoad(final Runnable onTimeout, long timeoutMs) {
		show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
					onTimeout.run();
				}
			}
		}, timeoutMs);
	}
}
