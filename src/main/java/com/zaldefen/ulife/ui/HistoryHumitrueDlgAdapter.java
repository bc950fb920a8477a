/*
 * Binds each HumitureData to a history_item row. Rows are reused through a view holder. Each row
 * formats the record time, date and temperature, then picks an icon and one text color from the
 * HistoryHumitrueDlg temperature bands.
 */
package com.zaldefen.ulife.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.HumitureData;
import com.zaldefen.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

class HistoryHumitrueDlgAdapter extends BaseAdapter implements View.OnClickListener {
	LayoutInflater inflater;

	/**
	 * The list is held by reference and swapped in by updateDataSet, so it is the same list the
	 * dialog holds.
	 */
	ArrayList mDataSet = new ArrayList<HumitureData>();
	SimpleDateFormat dateFormat;
	SimpleDateFormat timeFormat;

	public HistoryHumitrueDlgAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
		// Date pattern ends in a space; the time pattern below includes seconds.
		dateFormat = new SimpleDateFormat("yyyy/MM/dd ");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change when the list is re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryHumitrueDlgViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered; recycled rows carry their
		// holder as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_item, null);

			holder = new HistoryHumitrueDlgViewHolder();
			holder.imgTemp = (CircleImageView) convertView.findViewById(R.id.img_temp);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_history_time);
			holder.txtTemp = (TextView) convertView.findViewById(R.id.txt_history_temp);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_histroy_date);
			// 设置tag
			convertView.setTag(holder);
		} else {
			holder = (HistoryHumitrueDlgViewHolder) convertView.getTag();
		}

		HumitureData stHumiture = (HumitureData) mDataSet.get(position);

		holder.txtTime.setText(timeFormat.format(stHumiture.recordTime));
		// One decimal with the Celsius sign, e.g. 23.46 shows as 23.5℃.
		holder.txtTemp.setText(String.format("%.1f℃", stHumiture.temperature));
		holder.txtDate.setText(dateFormat.format(stHumiture.recordTime));

		int color = 0xff000000;
		// Bands: ≤10 frozen, <19 cold, ≤25 comfort, ≤28 hot, else too hot; 19.0 falls in comfort
		// and 10.0 in frozen.
		if (stHumiture.temperature <= HistoryHumitrueDlg.TEMP_LOW) {
			holder.imgTemp.setImageResource(R.drawable.hu_frozen);
			color = 0xff007cc3;
		} else if (stHumiture.temperature < HistoryHumitrueDlg.TEMP_NORMAL) {
			holder.imgTemp.setImageResource(R.drawable.hu_cold);
			color = 0xff62bef0;
		} else if (stHumiture.temperature <= HistoryHumitrueDlg.TEMP_HIGH) {
			holder.imgTemp.setImageResource(R.drawable.hu_comfort);
			color = 0xff7dc147;
		} else if (stHumiture.temperature <= HistoryHumitrueDlg.TEMP_TOO_HIGH) {
			holder.imgTemp.setImageResource(R.drawable.hu_hot);
			color = 0xffe77817;
		} else {
			holder.imgTemp.setImageResource(R.drawable.hu_too_hot);
			color = 0xffda251d;
		}

		// Time, temperature and date all share the band color.
		holder.txtTime.setTextColor(color);
		holder.txtTemp.setTextColor(color);
		holder.txtDate.setTextColor(color);

		return convertView;
	}

	/**
	 * Replaces the list reference and redraws; the list is not copied.
	 */
	public void updateDataSet(ArrayList list) {
		mDataSet = list;
		notifyDataSetChanged();
	}
}
