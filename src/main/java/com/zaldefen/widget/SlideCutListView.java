package com.zaldefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways. A swipe to the left asks the RemoveListener to
 * offer the row for removal (isTouch true), a swipe to the right to take the offer back (false).
 * A swipe is not a click: the rows get a cancel instead.
 */
public class SlideCutListView extends ListView {

	public interface RemoveListener {
		boolean removeItem(boolean isTouch, int position);
	}

	private RemoveListener mRemoveListener;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mSlidePosition = INVALID_POSITION;
	private boolean mSliding;

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener removeListener) {
		mRemoveListener = removeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (!mSliding && mSlidePosition != INVALID_POSITION && dx > mTouchSlop
					&& dx > Math.abs(ev.getY() - mDownY)) {
				mSliding = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSliding && mRemoveListener != null) {
				mRemoveListener.removeItem(ev.getX() < mDownX, mSlidePosition);
			}
			break;
		}
		return mSliding || super.dispatchTouchEvent(ev);
	}
}
