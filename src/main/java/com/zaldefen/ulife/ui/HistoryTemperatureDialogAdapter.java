/*
 * A row adapter much like HistoryHumitrueDlgAdapter, used by HistoryTemperatureDialog. It shows
 * time as hours and minutes only and uses fixed band limits of 10, 20, 25 and 28. getDate and
 * getTime format the current clock with zero padding. They also store its parts in
 * HistoryTemperatureDialog's static fields.
 */
package com.zaldefen.ulife.ui;

import android.text.format.Time;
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

class HistoryTemperatureDialogAdapter extends BaseAdapter implements View.OnClickListener {
    LayoutInflater inflater;

    /**
     * Swapped by reference in updateDataSet; the list is not copied.
     */
    ArrayList mDataSet = new ArrayList<HumitureData>();

    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;

    public HistoryTemperatureDialogAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        dateFormat = new SimpleDateFormat("yyyy/MM/dd ");
        // Minutes only, with no seconds.
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    /**
     * Returns today's date as year/MM/dd from android.text.format.Time and updates the dialog's
     * static fields as a side effect.
     */
    public String getDate() {
        final Time now = new Time();
        now.setToNow();
        HistoryTemperatureDialog.mYear = now.year;
        // Time.month is zero-based, so index 2 becomes 3 and is padded to "03"; day 5 becomes
        // "05".
        HistoryTemperatureDialog.mMonth = now.month + 1;// 月份从0开始
        HistoryTemperatureDialog.mDay = now.monthDay;
        String str_month, str_day;
        if (HistoryTemperatureDialog.mMonth < 10) {
            str_month = "0" + HistoryTemperatureDialog.mMonth;
        } else {
            str_month = "" + HistoryTemperatureDialog.mMonth;
        }
        if (HistoryTemperatureDialog.mDay < 10) {
            str_day = "0" + HistoryTemperatureDialog.mDay;
        } else {
            str_day = "" + HistoryTemperatureDialog.mDay;
        }
        return HistoryTemperatureDialog.mYear + "/" + str_month + "/" + str_day;
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the current time as HH:mm, e.g. hour 9 and minute 7 give "09:07", and writes hour
     * and minute to the static fields.
     */
    public String getTime() {
        final Time now = new Time();
        now.setToNow();
        HistoryTemperatureDialog.hour = now.hour;
        HistoryTemperatureDialog.minute = now.minute;

        String str_hour, str_minute;
        if (HistoryTemperatureDialog.hour < 10) {
            str_hour = "0" + HistoryTemperatureDialog.hour;
        } else
            str_hour = "" + HistoryTemperatureDialog.hour;
        if (HistoryTemperatureDialog.minute < 10) {
            str_minute = "0" + HistoryTemperatureDialog.minute;
        } else
            str_minute = "" + HistoryTemperatureDialog.minute;

        return str_hour + ":" + str_minute;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryTemperatureDialogViewHolder holder = null;
        // A row is inflated only when no recycled view is passed; otherwise its holder comes from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_item, null);

            holder = new HistoryTemperatureDialogViewHolder();
            holder.imgTemp = (CircleImageView) convertView.findViewById(R.id.img_temp);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_history_time);
            holder.txtTemp = (TextView) convertView.findViewById(R.id.txt_history_temp);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txt_histroy_date);
            // 设置tag
            convertView.setTag(holder);
        } else {
            holder = (HistoryTemperatureDialogViewHolder) convertView.getTag();
        }

        HumitureData stHumiture = (HumitureData) mDataSet.get(position);

        holder.txtTime.setText(timeFormat.format(stHumiture.recordTime));
        // One decimal with the Celsius sign, e.g. 18.04 shows as 18.0℃.
        holder.txtTemp.setText(String.format("%.1f℃", stHumiture.temperature));
        holder.txtDate.setText(dateFormat.format(stHumiture.recordTime));

        int color = 0xff000000;
        // Bands: ≤10 frozen, ≤20 cold, ≤25 comfort, ≤28 hot, else too hot; 20.0 is cold here but
        // comfort in HistoryHumitrueDlgAdapter.
        if (stHumiture.temperature <= 10) // 10
        {
            holder.imgTemp.setImageResource(R.drawable.hu_frozen); // 冰冻
            color = 0xff007cc3;
        }
        else if (stHumiture.temperature <= 20) {
            holder.imgTemp.setImageResource(R.drawable.hu_cold);// 冷
            color = 0xff62bef0;
        }
        else if (stHumiture.temperature <= 25) {
            holder.imgTemp.setImageResource(R.drawable.hu_comfort); // 舒适
            color = 0xff7dc147;
        }
        else if (stHumiture.temperature <= 28) {
            holder.imgTemp.setImageResource(R.drawable.hu_hot);// 热
            color = 0xffe77817;
        } else {
            holder.imgTemp.setImageResource(R.drawable.hu_too_hot); // 烫
            color = 0xffda251d;
        }

        // All three texts take the chosen band color.
        holder.txtTime.setTextColor(color);
        holder.txtTemp.setTextColor(color);
        holder.txtDate.setTextColor(color);

        return convertView;
    }

    /**
     * Replaces the list and tells attached views to redraw.
     */
    public void updateDataSet(ArrayList list) {
        mDataSet = list;
        notifyDataSetChanged();
    }
}
