/*
 * Handles a tap on a day cell of EventCalendarActivity by copying the cell's date into the
 * activity's selection. It then either shows the text stored for that day or hands the date to
 * EventListActivity as yyyyMMdd and closes the calendar. Finally it marks the cell selected and
 * redraws the grid.
 */
package com.zaldefen.ulife.ui;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.widget.DateWidgetDayCell;
import com.zaldefen.widget.DateWidgetDayCell.OnItemClick;

import java.util.Calendar;

/**
 *          日历日期单元格的点击监听器
 */
class DayCellClickListener implements OnItemClick {

	final EventCalendarActivity activity;

	DayCellClickListener(EventCalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void OnClick(DateWidgetDayCell v) {
		activity.mDaySelected.setTimeInMillis(v.getDate().getTimeInMillis());

		int day = activity.mDaySelected.get(Calendar.DAY_OF_MONTH);
		dbg.d("day:" + day);
		if (activity.calendar_Hashtable != null
				&& activity.calendar_Hashtable.containsKey(day)) {
			activity.arrange_text.setText((CharSequence) activity.Calendar_Source.get((Integer) activity.calendar_Hashtable
					.get(day)));
		} else {
			// 把选中的日期 yyyyMMdd 交给事件列表并返回
			int year, month, day1;

			year = activity.mDaySelected.get(Calendar.YEAR);
			month = activity.mDaySelected.get(Calendar.MONTH) + 1;
			day1 = activity.mDaySelected.get(Calendar.DAY_OF_MONTH);
			String yearMonth = null;

			if (month < 10) {
				yearMonth = new StringBuilder().append(year).append(0)
						.append(month).toString();
			} else {
				yearMonth = new StringBuilder().append(year).append(month)
						.toString();
			}

			// Pads month and day to two digits, so month 3 and day 5 give the year followed by
			// 0305.
			EventListActivity.date = day1 < 10 ? (yearMonth + 0 + day1)
					: (yearMonth + day1);
			activity.finish();
		}
		v.setSelected(true);
		activity.updateCalendar();

	}
}
