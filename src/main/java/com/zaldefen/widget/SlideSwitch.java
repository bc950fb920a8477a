package com.zaldefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaldefen.utils.DimenUtils;

/**
 * On/off switch drawn as a track and a knob. A tap flips it and tells the listener the new status
 * (1 on, 0 off); setStatus only shows a state read from the device and tells nobody.
 */
public class SlideSwitch extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SlideSwitch view, int status);
	}

	private boolean mOn;
	private OnSwitchChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setStatus(boolean on) {
		mOn = on;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		mOn = !mOn;
		invalidate();
		super.performClick();
		if (mListener != null) {
			mListener.onSwitchChanged(this, mOn ? 1 : 0);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(DimenUtils.dip2px(getContext(), 52), widthMeasureSpec),
				resolveSize(DimenUtils.dip2px(getContext(), 28), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mOn ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		mPaint.setAlpha(isEnabled() ? 255 : 110);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mOn ? w - r : r, r, r - 3, mPaint);
	}
}
