package com.zaldefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.zaldefen.ulife.R;

/**
 * One cell of the calendar's week-day row: the day's name on the week-header colours.
 */
public class DateWidgetDayHeader extends android.view.View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int iWeekDay = -1;

	public DateWidgetDayHeader(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}

	/** iWeekDay is a Calendar.DAY_OF_WEEK, as DayStyle.getWeekDay gives it. */
	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(getResources().getColor(R.color.Calendar_WeekBgColor));
		if (iWeekDay < 0) {
			return;
		}
		String name = getContext().getString(DayStyle.getWeekDayName(iWeekDay));
		mPaint.setColor(getResources().getColor(R.color.Calendar_WeekFontColor));
		mPaint.setTextSize(getHeight() * 0.45f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(name, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
	}
}
