package com.zaldefen.widget;

import com.zaldefen.ulife.R;

import java.util.Calendar;

/**
 * Week-day arithmetic and names for the month calendar's header row.
 */
public class DayStyle {
	// Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
	private static final int[] WEEK_DAY_NAMES = { R.string.Sunday, R.string.Monday, R.string.Tuesday,
			R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday };

	/**
	 * The Calendar.DAY_OF_WEEK shown in column index (0-6) when weeks start on iFirstDayOfWeek:
	 * column 6 of a Monday-first week is Sunday.
	 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		int iWeekDay = iFirstDayOfWeek + index;
		return iWeekDay > Calendar.SATURDAY ? iWeekDay - 7 : iWeekDay;
	}

	static int getWeekDayName(int iWeekDay) {
		return WEEK_DAY_NAMES[iWeekDay - 1];
	}
}
