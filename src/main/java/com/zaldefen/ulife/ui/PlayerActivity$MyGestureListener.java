package com.zaldefen.ulife.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zaldefen.sdk.debug.dbg;

class PlayerActivity$MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	final PlayerActivity activity;

	private PlayerActivity$MyGestureListener(PlayerActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view
	 * .MotionEvent)
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		dbg.d("onDoubleTap");
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view
	 * .MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
