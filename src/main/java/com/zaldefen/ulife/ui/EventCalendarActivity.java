/*
 * Shows a six-row month grid whose day cells carry per-day event counts fetched through the app's
 * transmit service. onCreate builds the title bar, the weekday header and 42 day cells, and
 * updateCalendar then walks the grid one day at a time from calStartDate to fill each cell.
 * onResume and the month buttons set month to yyyyMM and request that month's counts. Replies
 * arrive through transmitEvent, move onto the UI handler, are parsed by transmitEventACK into the
 * static monthEventCount cache, and trigger another redraw. A zero-millis mDaySelected means no
 * day is selected.
 */
package com.zaldefen.ulife.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.media.SSPPackage;
import com.zaldefen.ulife.media.TransmitCommand;
import com.zaldefen.ulife.media.TransmitEvent;
import com.zaldefen.ulife.media.TransmitStreamService;
import com.zaldefen.ulife.media.TransmitStreamService.ConnectSuccessListener;
import com.zaldefen.ulife.media.TransmitStreamService.TransmitEventListener;
import com.zaldefen.widget.DateWidgetDayCell;
import com.zaldefen.widget.DateWidgetDayCell.OnItemClick;
import com.zaldefen.widget.DateWidgetDayHeader;
import com.zaldefen.widget.DayStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class EventCalendarActivity extends BaseTitleBarActivity implements
		ConnectSuccessListener, TransmitEventListener {

	/**
	 * Root vertical layout holding the weekday header and six rows; updateCalendar invalidates it
	 * after every redraw.
	 */
	private LinearLayout layContent = null;
	/**
	 * Holds the 42 day cells in row order, so cell i shows the date i days after calStartDate.
	 */
	private ArrayList days = new ArrayList();

	Calendar mToday = Calendar.getInstance();
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Selected day; zero millis marks that nothing is selected, which both updateCalendar and
	 * getCalendarStartDate test.
	 */
	Calendar mDaySelected = Calendar.getInstance();
	/**
	 * Month (0-based) and year of the shown grid; the month buttons step these and roll over
	 * between 0 and 11.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private int iFirstDayOfWeek = Calendar.MONDAY;
	private int Calendar_Width = 0;
	private int Cell_Width = 0;

	TextView Top_Date = null;
	Button btn_pre_month = null;
	Button btn_next_month = null;
	TextView arrange_text = null;// 选中某天的提示信息
	LinearLayout mainLayout = null;
	LinearLayout arrange_layout = null;
	ArrayList Calendar_Source = null;
	Hashtable calendar_Hashtable = new Hashtable();
	Boolean[] flag = null;
	/**
	 * Static start of the grid: the first week day on or before the 1st of the shown month, shared
	 * by every instance.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	Calendar startDate = null;
	Calendar endDate = null;
	/**
	 * Set by the background threads to the value that calendar_Hashtable maps from a grid index;
	 * stays -1 while no key matches.
	 */
	int dayvalue = -1;
	String UserName = "";
	private static final int TRANSMIT_EVENT = 1;
	private static final int GET_MONTH_EVENT = 2;

	TransmitStreamService transmitService;

	/**
	 * month 存放向设备发数据时的日期,格式 yyyyMM
	 */
	String month;
	/**
	 * monthEventCount 存放指定月份的每天事件数量，格式为 （ yyyyMM , Hashtable<Integer, Integer> ）
	 */
	private static Map monthEventCount = new HashMap();

	/**
	 * 月份名称
	 */
	private String[] months = { "January ", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };

	// 定义颜色
	public static int Calendar_WeekBgColor = 0;// 星期头部背景色
	public static int Calendar_DayBgColor = 0;// 日期背景色
	public static int isHoliday_BgColor = 0;// 是否假日
	public static int unPresentMonth_FontColor = 0;// 非当前月的天的颜色
	public static int isPresentMonth_FontColor = 0;// 当前月的天
	public static int dayEventNumber_FontColor = 0;// 事件数字体颜色
	public static int isToday_BgColor = 0;// 今天所属的背景色
	public static int special_Reminder = 0;// 特殊提醒
	public static int common_Reminder = 0;// 一般提醒
	public static int Calendar_WeekFontColor = 0;// 星期头部字体颜色

	// 日期单元格的点击处理
	private OnItemClick mOnDayCellClick = new DayCellClickListener(this);

	// 清除每天的事件数量
	public static void clearDayEvent() {
		// The map is static, so this empties the cache for every instance, and each cell then
		// shows zero until new counts arrive.
		monthEventCount.clear();
	}

	// actiontype:表示方向，0表示横向，1表示纵向
	private LinearLayout createLayout(int actiontype) {

		LinearLayout lay = new LinearLayout(this);

		lay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Takes LinearLayout.HORIZONTAL or VERTICAL; each layout fills the parent's width and
		// wraps its height.
		lay.setOrientation(actiontype);

		return lay;
	}

	// 画日历主体---星期标题行加六行日期
	private View generateCalendarBody() {
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setBackgroundColor(Color.argb(255, 105, 105, 103));
		layContent.addView(generateCalendarHeader());

		// Cleared so that the 42 cells added by the six rows line up with the dates updateCalendar
		// assigns from index 0.
		days.clear();
		for (int iRow = 0; iRow < 6; iRow++) {
			layContent.addView(generateCalendarRow());
		}
		return layContent;
	}

	/**
	 *  画标题---日历，周几
	 */
	private View generateCalendarHeader() {
		LinearLayout layHeader = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day_header = new DateWidgetDayHeader(this,
					Cell_Width, 35);
			// 参数iFirstDayOfWeek表示第一天应该是星期几
			day_header.setData(DayStyle.getWeekDay(iDay, iFirstDayOfWeek));
			layHeader.addView(day_header);
		}
		return layHeader;
	}

	// 数据--一周天数
	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			// 这个即为天
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width,
					Cell_Width);
			// Every cell shares one listener, which reads the tapped cell's own date.
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	// 获取开始时间（第一列）
	private Calendar getCalendarStartDate() {

		mToday.setTimeInMillis(System.currentTimeMillis());
		mToday.setFirstDayOfWeek(iFirstDayOfWeek);
		// With no selection the grid opens on today's month, otherwise on the selected day's
		// month.
		if (mDaySelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(mDaySelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		// 更新开始时间
		updateStartDateForMonth();

		return calStartDate;
	}

	final DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell daySelectedCell = null;
		boolean bSelected = false;
		// The zero-millis test stops the epoch day's fields from matching a cell when nothing is
		// selected.
		boolean bIsSelection = (mDaySelected.getTimeInMillis() != 0);
		int iSelectedYear = mDaySelected.get(Calendar.YEAR);
		int iSelectedMonth = mDaySelected.get(Calendar.MONTH);
		int iSelectedDay = mDaySelected.get(Calendar.DAY_OF_MONTH);

		// mCalendar moves forward one day per cell, so the first cell gets calStartDate and the
		// last one 41 days later.
		mCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			int iYear = mCalendar.get(Calendar.YEAR);
			int iMonth = mCalendar.get(Calendar.MONTH);
			int iDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			int iWeekDay = mCalendar.get(Calendar.DAY_OF_WEEK);

			DateWidgetDayCell dayCell = (DateWidgetDayCell) days.get(i);
			// Counts are looked up by each cell's own yyyyMM, so days of neighbouring months show
			// counts only if that month is cached; a missing month or day shows zero.
			if (monthEventCount != null) {
				String month_of_year = null;
				if (iMonth + 1 < 10) {
					month_of_year = new StringBuilder().append(iYear)
							.append("0").append(iMonth + 1).toString();
				} else {
					month_of_year = new StringBuilder().append(iYear)
							.append(iMonth + 1).toString();
				}
				Hashtable hashCount = (Hashtable) monthEventCount
						.get(month_of_year);
				dbg.d("month_of_year:" + month_of_year + "  hashCount:"
						+ hashCount);
				if (hashCount != null) {
					if (hashCount.get(iDay) != null) {
						dayCell.setEventCount((Integer) (hashCount.get(iDay)));
					} else {
						dayCell.setEventCount(0);
					}
				} else {
					dayCell.setEventCount(0);
				}

			}

			// check today
			boolean bToday = false;
			if (mToday.get(Calendar.YEAR) == iYear) {
				if (mToday.get(Calendar.MONTH) == iMonth) {
					if (mToday.get(Calendar.DAY_OF_MONTH) == iDay) {
						bToday = true;
					}
				}
			}

			// check holiday
			boolean bHoliday = iWeekDay == Calendar.SATURDAY
					|| iWeekDay == Calendar.SUNDAY;
			// Besides Saturdays and Sundays, January 1 also counts as a holiday.
			if (iMonth == 0 && iDay == 1) {// 元旦算是假日
				bHoliday = true;
			}

			// check if is selected
			bSelected = bIsSelection;
			bSelected = bSelected && (iSelectedDay == iDay);
			bSelected = bSelected && (iSelectedMonth == iMonth);
			bSelected = bSelected && (iSelectedYear == iYear);
			dayCell.setSelected(bSelected);

			// 当天日程中包含用户名时做标记
			boolean isSale = false;
			// A cell is marked only when flag[i] is set and the text that calendar_Hashtable
			// indexes for cell i contains UserName.
			if (flag != null && flag[i]) {

				if (calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(i)) {
					int dayvalue_index = (Integer) calendar_Hashtable.get(i);
					String dayString = (String) Calendar_Source
							.get(dayvalue_index);
					if (dayString.contains(UserName)) {
						isSale = true;
					}
				}

			}
			if (bSelected) {
				daySelectedCell = dayCell;
			}
			// Passing iMonthViewCurrentMonth lets the cell tell days of the shown month from days
			// of adjacent months.
			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday,
					iMonthViewCurrentMonth, isSale);
			dayCell.invalidate();
			mCalendar.add(Calendar.DATE, 1);
		}

		layContent.invalidate();
		return daySelectedCell;
	}

	// 设置内容
	private void updateCalendarTitle() {
		String Year_Month = months[calStartDate.get(Calendar.MONTH)] + ","
				+ calStartDate.get(Calendar.YEAR);
		String language = Locale.getDefault().getLanguage();
		// Chinese locales get the numeric form, so month index 2 shows as 3月; other locales get
		// the English name from months, a comma and the year.
		if (language.equals("zh")) {
			// 显示年、月
			Year_Month = calStartDate.get(Calendar.YEAR) + "年"
					+ (calStartDate.get(Calendar.MONTH) + 1) + "月";

		} else {

			Year_Month = months[calStartDate.get(Calendar.MONTH)] + ","
					+ calStartDate.get(Calendar.YEAR);
		}

		Top_Date.setText(Year_Month);
	}

	// 校正开始时间
	private void updateStartDateForMonth() {
		// Records the shown month before calStartDate is moved back, possibly into the previous
		// month.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

		// set date to first day of the month
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);

		// update title
		updateCalendarTitle();

		// set date to the first day of the first week
		// get first week day (Monday or Sunday)
		int iDay = 0;

		// Finds how far to step back to the week start: with Monday first, a 1st on Wednesday
		// gives 4-2=2 days back, and a 1st on Sunday gives -1, replaced by 6, so the grid starts
		// on the previous Monday.
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}

		}

		// With Sunday first the difference is never negative; a 1st on Saturday gives 7-1=6 days
		// back.
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

			if (iDay < 0) {
				iDay = 6;
			}

		}

		// set start date
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);

	}

	// 计算本月视图的开始日期
	public Calendar GetStartDate() {
		// Works on a fresh calendar for the current month with a Monday week start, independent of
		// calStartDate and iFirstDayOfWeek.
		Calendar calStartDate = Calendar.getInstance();

		// 第一步，设置日期为本月第一天。
		calStartDate.set(Calendar.DATE, 1);

		// 第二步，设置时间为00:00:00.
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);

		// 第三步，设置每周第一天为星期一。
		calStartDate.setFirstDayOfWeek(Calendar.MONDAY);
		// 第四步，计算本月第一天距星期一的天数。
		int iDay = 0 + (calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY);

		if (iDay < 0) {
			iDay = 6;
		}

		// 第五步，退回到该周的星期一。
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		return calStartDate;
	}

	// 今天时间
	public Calendar getTodayDate() {
		// Today at 00:00:00; the milliseconds keep their current value.
		Calendar calStartDate = Calendar.getInstance();

		// 设置时间为00:00:00.
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);

		// 设置每周第一天为星期一。
		calStartDate.setFirstDayOfWeek(Calendar.MONDAY);

		return calStartDate;
	}

	public void drawEventCount(ArrayList list) {

	}

	public Calendar getEndDate(Calendar startDate) {
		Calendar calendar_date = (Calendar) startDate.clone();
		// Adding 41 makes the range cover 42 days, the six rows of seven cells built by
		// generateCalendarBody.
		calendar_date.add(Calendar.DATE, 41);
		return calendar_date;
	}

	protected String getDateString(Calendar cal) {
		String time = "";

		time += cal.get(Calendar.YEAR) + "/";
		// Calendar months are 0-based, hence the +1; parts are not padded, so the result reads
		// like year/3/5.
		time += cal.get(Calendar.MONTH) + 1 + "/";
		time += cal.get(Calendar.DATE);

		return time;
	}

	// 求时间的天数差值
	final int getDayOfDate(Calendar date, Calendar start) {
		// Clones so that clearing the time of day does not change the caller's calendars.
		Calendar temp_date = (Calendar) date.clone();
		Calendar temp_start = (Calendar) start.clone();

		setTimeToMidnight(temp_date);
		setTimeToMidnight(temp_start);
		long d1 = temp_date.getTimeInMillis() - temp_start.getTimeInMillis();

		return millisecondsToDays(d1);

	}

	private int millisecondsToDays(long intervalMs) {
		// Rounding instead of truncating absorbs days of 23 or 25 hours around daylight-saving
		// changes, so 47 hours still count as 2 days.
		return (int) Math.round(intervalMs / (1000 * 86400.0)); // 86400 = 60 * 60
																// * 24
	}

	// 将时间清零到午夜
	private void setTimeToMidnight(Calendar date) {

		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
	}

	// 创建界面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cell_Width must exist before the grid is built, because every header and day cell takes
		// it as its size.
		Calendar_Width = getWindowManager().getDefaultDisplay().getWidth();

		// Adding 1 lets seven cells cover the width despite integer division; a 720-pixel display
		// gives 103-pixel cells, 721 pixels in total.
		Cell_Width = (Calendar_Width / 7) + 1;

		mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.event_calendar, null);
		setContentView(mainLayout);

		// 添加标题
		RelativeLayout real = (RelativeLayout) mainLayout
				.findViewById(R.id.rl_title_bar);
		real.addView(barView);
		// The title text comes from the launching intent's did extra.
		txtTitle.setText(getIntent().getStringExtra("did"));

		// Top_Date must be found before getCalendarStartDate, because that path sets the month
		// title through updateCalendarTitle.
		Top_Date = (TextView) findViewById(R.id.tv_month);
		btn_pre_month = (Button) findViewById(R.id.ib_leftmonth);
		btn_next_month = (Button) findViewById(R.id.ib_rightmonth);
		btn_pre_month.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);

		// 获取当前日期
		calStartDate = getCalendarStartDate();
		// 获取展示日历
		mainLayout.addView(generateCalendarBody());

		// Fills the new cells; the cell for the selected day, if there is one, takes focus.
		DateWidgetDayCell daySelected = updateCalendar();

		if (daySelected != null) {
			daySelected.requestFocus();
		}

		LinearLayout.LayoutParams fill_fill = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ScrollView sv_events = new ScrollView(this);
		arrange_layout = createLayout(LinearLayout.VERTICAL);
		arrange_layout.setPadding(5, 2, 0, 0);
		arrange_text = new TextView(this);

		mainLayout.setBackgroundColor(Color.WHITE);
		arrange_text.setTextColor(Color.BLACK);
		arrange_text.setTextSize(18);

		arrange_layout.addView(arrange_text);

		// 第一天时间
		startDate = GetStartDate();
		// 当天时间
		mToday = getTodayDate();
		// 最后一天时间
		endDate = getEndDate(startDate);

		sv_events.addView(arrange_layout, fill_fill);

		mainLayout.addView(sv_events);

		// Computes today's index in the grid from startDate and, when calendar_Hashtable has that
		// index, copies its mapped value into dayvalue.
		new Thread() {
			public void run() {

				// 获取当前日期索引
				int idx = getDayOfDate(mToday, startDate);

				if (calendar_Hashtable != null) {
					if (calendar_Hashtable.containsKey(idx)) {
						dayvalue = (Integer) calendar_Hashtable.get(idx);
					}
				}

			}
		}.start();

		/* 定义颜色 */
		Calendar_WeekBgColor = getResources().getColor(R.color.bg_top); // 星期日历头部背景色，如Sun,Mon
		Calendar_DayBgColor = getResources().getColor(R.color.student_color_1); // 内容框的背景色
		isHoliday_BgColor = getResources().getColor(R.color.reminder_fontcolor); // 假日背景色

		unPresentMonth_FontColor = getResources().getColor(
				R.color.unPresentMonth_FontColor); // 非当前月的天的颜色,
														// 上月的天和下月的天
		isPresentMonth_FontColor = getResources().getColor(
				R.color.student_color); // 当前月的天
		dayEventNumber_FontColor = getResources().getColor(
				R.color.Calendar_WeekFontColor); // 事件数字体颜色
		isToday_BgColor = getResources().getColor(R.color.msg_get_fontcolor); // 今天所属的背景色
		special_Reminder = getResources()
				.getColor(R.color.reminder_fontcolor); // 特殊提醒
		common_Reminder = getResources().getColor(R.color.msg_get_fontcolor); // 一般提醒
		Calendar_WeekFontColor = getResources().getColor(R.color.noticeBgMenu); // 星期字体颜色

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume resets the requested month to the current month as yyyyMM, even if another
		// month was shown.
		month = new SimpleDateFormat("yyyyMM").format(new Date());
		dbg.d("month:" + month);
		transmitService = ((AppData) getApplication()).getTransmitStreamService();
		// Registers for connection and event callbacks before requesting counts, so the reply
		// reaches transmitEvent.
		transmitService.setConnectListener(this);
		transmitService.setTransmitEnventListener(this);
		transmitService.getMonthEvent(month);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops event callbacks while paused; onResume registers again and requests the month
		// again.
		transmitService.removeTransmitEnventListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the static count cache, which other instances share.
		monthEventCount.clear();
	}

	@Override
	public void connectSuccess() {
		dbg.d("连接成功...");
		// Requests the month again once a connection exists, covering a request made in onResume
		// before the connection was up.
		transmitService.getMonthEvent(month);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.ib_leftmonth:
			onLastMonthClick(v);
			break;
		case R.id.ib_rightmonth:
			onNextMonthClick(v);
			break;
		default:
			break;
		}
	}

	// 点击上一月
	public void onLastMonthClick(View view) {
		arrange_text.setText("");
		// Clears the selection so that updateCalendar marks no cell, matching the emptied
		// arrange_text.
		mDaySelected.setTimeInMillis(0);
		iMonthViewCurrentMonth--;
		// Rolls over from January to December of the previous year.
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}

		int tempMonth = iMonthViewCurrentMonth + 1;
		// Pads the month to two digits, so month index 8 becomes month 9 and the string reads year
		// plus 09.
		if (tempMonth < 10) {
			month = new StringBuilder().append(iMonthViewCurrentYear)
					.append(0).append(tempMonth).toString();
		} else {
			month = new StringBuilder().append(iMonthViewCurrentYear)
					.append(tempMonth).toString();
		}

		// The request runs later through handleUiMessage, which calls getMonthEvent with the
		// updated month.
		sendEmptyMessage(GET_MONTH_EVENT);
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		calStartDate.set(Calendar.MILLISECOND, 0);
		updateStartDateForMonth();

		// Cloned so that startDate stays fixed when later navigation moves calStartDate.
		startDate = (Calendar) calStartDate.clone();
		endDate = getEndDate(startDate);

		// Same index lookup as in onCreate, run against the new startDate.
		new Thread() {
			public void run() {

				// 获取当前日期索引
				int idx = getDayOfDate(mToday, startDate);

				if (calendar_Hashtable != null) {
					if (calendar_Hashtable.containsKey(idx)) {
						dayvalue = (Integer) calendar_Hashtable.get(idx);
					}
				}

			}
		}.start();

		updateCalendar();

	}

	// 点击下一月
	public void onNextMonthClick(View view) {
		arrange_text.setText("");
		mDaySelected.setTimeInMillis(0);
		iMonthViewCurrentMonth++;

		// Rolls over from December to January of the next year.
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}

		// Gives the same yyyyMM form as onLastMonthClick, padded by %02d.
		month = String.format(Locale.US, "%d%02d", iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
		sendEmptyMessage(GET_MONTH_EVENT);
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);

		updateStartDateForMonth();

		startDate = (Calendar) calStartDate.clone();
		endDate = getEndDate(startDate);

		new Thread() {
			public void run() {

				// Reads the fixed key 5 rather than today's grid index.
				if (calendar_Hashtable != null) {

					if (calendar_Hashtable.containsKey(5)) {
						dayvalue = (Integer) calendar_Hashtable.get(5);
					}
				}

			}
		}.start();

		updateCalendar();

	}

	@Override
	protected void handleUiMessage(Message msg) {
		int what = msg.what;

		switch (what) {
		case TRANSMIT_EVENT:
			// Packages reach this case on the handler's thread, so transmitEventACK can update
			// views.
			SSPPackage attach = (SSPPackage) msg.obj;
			transmitEventACK(attach);
			break;
		case GET_MONTH_EVENT:
			transmitService.getMonthEvent(month);
			break;
		default:
			break;
		}
	}

	@Override
	public void transmitEvent(TransmitEvent event) {
		SSPPackage attach = event.getAttach();
		// Forwards the package to mHandler instead of handling it on the callback's thread;
		// handleUiMessage then calls transmitEventACK.
		Message.obtain(mHandler, TRANSMIT_EVENT, attach).sendToTarget();
	}

	public void transmitEventACK(SSPPackage attach) {
		int nCmd = attach.getTransmitCmdCode();

		// A new table per reply, so a month's counts are replaced as a whole, not merged.
		Hashtable count = new Hashtable();

		if (nCmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MONTH_EVENT_ACK.CODE) {
			dbg.d("nCmd:" + nCmd + "   Month:" + attach.getString("Month"));

			String eventCount_ThisMonth = attach.getString("Month");
			String tempYearMonth = null;
			int lPos = 0, nPos = 0;
			// A reply without Month changes nothing and does not redraw.
			if (eventCount_ThisMonth != null) {
				// Each record is a six-character year-month, a two-digit day, a count and a bar;
				// after the year-month, 0712| gives day 7 and count 12, and nPos moves past the
				// bar.
				while (nPos < eventCount_ThisMonth.length()) {
					// Only the first record's year-month is kept, and every day in the reply is
					// stored under it.
					if (tempYearMonth == null) {
						tempYearMonth = eventCount_ThisMonth.substring(nPos,
								nPos + 6);
					}
					nPos += 6;

					// 截取2位的天
					int day = Integer.parseInt(eventCount_ThisMonth.substring(
							nPos, nPos + 2));
					nPos += 2;
					// 查找分隔符|
					lPos = eventCount_ThisMonth.indexOf("|", nPos);
					// 截取数量位，如2
					int eventNum = Integer.parseInt(eventCount_ThisMonth
							.substring(nPos, lPos));

					nPos = lPos + 1;
					count.put(day, eventNum);
					dbg.d("yearMonth:" + tempYearMonth + "  day:" + day
							+ "  count:" + eventNum + "  nPos:" + nPos
							+ "  lPos:" + lPos);
				}
				dbg.d("size:" + count.size());
				// Stores the counts under the reply's month and redraws, so visible cells of that
				// month show the new numbers.
				monthEventCount.put(tempYearMonth, count);
				updateCalendar();
			}
		}
	}

}
