package com.zaldefen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldefen.ulife.R;

import java.util.Calendar;

/**
 * One day of the month calendar: its number, its event count, and background marks for today,
 * holidays and the selected day, in the calendar colours of the resources. A tap hands the cell
 * (and so its date) to the OnItemClick.
 */
public class DateWidgetDayCell extends View {

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private final Calendar mDate = Calendar.getInstance();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Resources res;
	private OnItemClick itemClick;
	private boolean bToday, bHoliday, bIsSale, bInActiveMonth;
	private int iEventCount;

	public DateWidgetDayCell(Context context, int iWidth, int iHeight) {
		super(context);
		res = context.getResources();
		setClickable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}

	/**
	 * iMonth and iActiveMonth are 0-based; a day whose month is not iActiveMonth belongs to the
	 * previous or next month and is drawn dimmed.
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday,
			int iActiveMonth, boolean isSale) {
		mDate.clear();
		mDate.set(iYear, iMonth, iDay);
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		this.bInActiveMonth = iMonth == iActiveMonth;
		this.bIsSale = isSale;
	}

	public Calendar getDate() {
		return mDate;
	}

	public void setEventCount(int count) {
		iEventCount = count;
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(res.getColor(bToday ? R.color.isToday_BgColor
				: bHoliday ? R.color.isHoliday_BgColor : R.color.Calendar_DayBgColor));
		canvas.drawRect(1, 1, w - 1, h - 1, mPaint);
		if (isSelected()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(res.getColor(R.color.specialReminder));
			canvas.drawRect(3, 3, w - 3, h - 3, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
		}
		if (bIsSale) {
			mPaint.setColor(res.getColor(R.color.commonReminder));
			canvas.drawCircle(w / 6f, h / 6f, w / 14f, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(h * 0.35f);
		mPaint.setColor(res.getColor(bInActiveMonth ? R.color.isPresentMonth_FontColor : R.color.unPresentMonth_FontColor));
		canvas.drawText(String.valueOf(mDate.get(Calendar.DAY_OF_MONTH)), w / 2f, h * 0.5f, mPaint);
		if (iEventCount > 0) {
			mPaint.setTextSize(h * 0.22f);
			mPaint.setColor(res.getColor(R.color.dayEventCarlendar));
			canvas.drawText(String.valueOf(iEventCount), w / 2f, h * 0.85f, mPaint);
		}
	}
}
