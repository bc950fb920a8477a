/*
 * Shows alarms as list rows. The constructor converts each non-null AlarmInfo into a map of
 * display values (title, device ID, formatted time, icon) stored in mData. getView binds those
 * maps into recycled rows through a ViewHolder. The maps are built once, at construction, so later
 * changes to the alarm list appear only when a new adapter is created. getItem returns null and
 * getItemId returns 0 for every position.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AlarmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List mData;
	private final String TAG = "AlarmListAdapter";
	private ArrayList alarmList;
	private android.view.View.OnClickListener mListener;
	private Context context;

	/**
	 * Caches the row's four views so findViewById runs only when a row is first inflated.
	 */
	public static final class ViewHolder {

		public ImageView img;
		public TextView title;
		public TextView deviceId;
		public TextView alarmData;

	}

	public AlarmListAdapter(Context context, ArrayList alarmList, android.view.View.OnClickListener listener) {
		this.mInflater = LayoutInflater.from(context);
		this.alarmList = alarmList;
		this.mListener = listener;
		this.context = context;
		updateDeviceData();
		Log.d("AlarmListAdapter", "constructor");
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Visibility and text colours are set only on inflation. Recycled rows keep them, and only
		// content is rebound below.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_action_alarm_list_item, null);

			holder.img = (ImageView) convertView.findViewById(R.id.layout_action_alarm_list_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.layout_action_alarm_list_item_title);
			holder.deviceId = (TextView) convertView.findViewById(R.id.layout_action_alarm_list_item_deviceid);
			holder.alarmData = (TextView) convertView.findViewById(R.id.layout_action_alarm_list_item_alarm_data);
			holder.alarmData.setVisibility(View.VISIBLE);

			holder.title.setTextColor(convertView.getResources().getColor(R.color.black));
			holder.deviceId.setTextColor(convertView.getResources().getColor(R.color.black));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Keys must match those written in updateDeviceData. "img" holds an Integer drawable id,
		// cast back here.
		holder.img.setBackgroundResource((Integer) ((Map) mData.get(position)).get("img"));
		holder.title.setText((String) ((Map) mData.get(position)).get("title"));
		holder.deviceId.setText((String) ((Map) mData.get(position)).get("deviceId"));
		holder.alarmData.setText((String) ((Map) mData.get(position)).get("alarmData"));

		return convertView;
	}

	protected void updateDeviceData() {
		Log.d("AlarmListAdapter", "getAlarmInormation");
		if (alarmList == null) {
			Log.d("alarmListAdapter", "deviceList == null");
		} else {
			// mData is created once and cleared before filling, so a second call rebuilds the rows
			// instead of appending.
			if (mData == null) {
				mData = new ArrayList();
			}
			mData.clear();

			for (int i = 0; i < alarmList.size(); i++) {
				AlarmInfo alarm = (AlarmInfo) alarmList.get(i);
				if (alarm != null) {
					Map item = new HashMap();
					item.put("title", alarm.getDevName());
					item.put("message", alarm.getMessage());
					item.put("deviceId", alarm.getDeviceId());
					Time nowTime = new Time();
					nowTime.setToNow();
					Time alarmTime = alarm.getAlarmTime();

					// 是否显示年月日
					String timeString = null;

					// The cut-offs are elapsed time, not calendar days: 86,400,000 ms and
					// 172,800,000 ms, both within int. An alarm 20 hours old shows as zero-padded
					// clock time (9:05 becomes "09:05") even if it was on the previous date.
					// Between 24 and 48 hours it shows the yesterday string. Older alarms show
					// year-month-day with the 0-based Time month plus one and no padding, so month
					// index 2, day 7 prints "3-7" after the year. Alarms stamped in the future
					// also fall in the first branch.
					if (nowTime.toMillis(false) - alarmTime.toMillis(false) <= 24 * 3600 * 1000) {
						String tmpHour = String.valueOf(alarmTime.hour);
						String tmpMinute = String.valueOf(alarmTime.minute);
						if (alarmTime.hour < 10) {
							tmpHour = "0" + tmpHour;
						}
						if (alarmTime.minute < 10) {
							tmpMinute = "0" + tmpMinute;
						}
						timeString = tmpHour + ":" + tmpMinute;
					} else {
						if (nowTime.toMillis(false) - alarmTime.toMillis(false) <= 2 * 24 * 3600 * 1000) {
							timeString = context.getString(R.string.history_list_yesterday);
						} else {
							timeString = alarmTime.year + "-" + (alarmTime.month + 1) + "-" + alarmTime.monthDay;
						}
					}

					item.put("alarmData", timeString);
					item.put("img", R.drawable.action_alarm);
					mData.add(item);
				}
			}
		}
	}

}
