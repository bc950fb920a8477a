/*
 * Shows humidity and temperature history in an AlertDialog. The dialog content is a FrameLayout
 * that holds a ListView, backed by HistoryHumitrueDlgAdapter, and an empty-state TextView. The
 * dialog is sized to four fifths of the screen width and one third of its height. updateDataSet
 * swaps in a new list, sorts it, rewrites the empty text with the range's dates and hands the list
 * to the adapter. The TEMP constants are the band limits the adapter uses to color rows.
 */
package com.zaldefen.ulife.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.HumitureData;
import com.zaldefen.ulife.data.HumitureRange;
import com.zaldefen.utils.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 因为系统的自带对话框宽度不好设置，所以使用AlertDialog
 * 
 */                          
public class HistoryHumitrueDlg {
	/**
	 * Four fifths of the screen width, e.g. 1080 px gives 864 px.
	 */
	private int mWinWidth;
	private int mWinHeight;

	// 各个温度等级
	public static final float TEMP_LOW = 10F;
	/**
	 * TEMP_LOW, TEMP_NORMAL, TEMP_HIGH and TEMP_TOO_HIGH bound the five bands the adapter maps to
	 * icon and color.
	 */
	public static final float TEMP_NORMAL = 19F;
	public static final float TEMP_HIGH = 25F;
	public static final float TEMP_TOO_HIGH = 28F;
	
	private ListView mListView;
	private HistoryHumitrueDlgAdapter mAdapter;
	private TextView mEmptyView;

	/**
	 * Raw list of HumitureData; elements must be mutually comparable for the sort in
	 * updateDataSet.
	 */
	private ArrayList mDataSet = new ArrayList<HumitureData>();
	private HumitureRange mRange = new HumitureRange();
	private AlertDialog mDlg;
	
	private String mEmptyString;

	protected HistoryHumitrueDlg(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mWinWidth = dm.widthPixels * 4 / 5;
		mWinHeight = DimenUtils.dip2px(context, 260);
		// One third of the screen height, e.g. 1920 px gives 640 px.
		mWinHeight = dm.heightPixels / 3;

		FrameLayout.LayoutParams ListLay = new FrameLayout.LayoutParams(mWinWidth, mWinHeight);

		// 创建一个FrameView，用来包含mListView和mEmpTyView
		FrameLayout contentView = new FrameLayout(context);
		contentView.setLayoutParams(ListLay);

		// 添加一个list view
		mListView = new ListView(context);
		mListView.setLayoutParams(ListLay);

		// 去掉分割线
		mListView.setDividerHeight(0);

		if (mAdapter == null) {
			mAdapter = new HistoryHumitrueDlgAdapter(LayoutInflater.from(context));
		}

		mListView.setAdapter(mAdapter);
		contentView.addView(mListView);
		// The adapter starts on the empty list, so the list is empty until updateDataSet runs.
		mAdapter.updateDataSet(mDataSet);

		// 添加一个空的view,当list view为空时使用
		mEmptyView = new TextView(context);
		mEmptyView.setText(R.string.no_data);
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mEmptyView.setGravity(Gravity.CENTER);

		// Kept so updateDataSet can append the date range to this base text.
		mEmptyString = context.getString(R.string.humiture_record_no_data);
		mEmptyView.setText(R.string.humiture_record_no_data);

		mEmptyView.setVisibility(View.GONE);
		contentView.addView(mEmptyView);
		// ListView shows mEmptyView whenever the adapter count is zero and hides it otherwise.
		mListView.setEmptyView(mEmptyView);

		// 使用alert dialog 来显示list view
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("");
		builder.setCancelable(true);
		builder.setView(contentView);

		// Built once here; show and dismiss reuse the same dialog.
		mDlg = builder.create();
	}

	public void dismiss() {
		mDlg.dismiss();
	}

	public void show() {
		mDlg.show();
	}
	
	/**
	 * A null dataSet becomes an empty list; range must be non-null because its dates are read
	 * below.
	 */
	public void updateDataSet(ArrayList dataSet, HumitureRange range) {
		mDataSet = new ArrayList<HumitureData>();	// the held list may be the caller's
		mRange = null;
		mRange = range;
		if (dataSet != null) {
			mDataSet = dataSet;			
		}
		// Sorts in place, so a list passed in by the caller is reordered too.
		Collections.sort(mDataSet);

		if (mEmptyView != null) {
		    // The empty text becomes the base text, a newline, then min and max dates separated by
		    // four spaces.
		    String timeRange = mRange.getMinDateString()+"    "+mRange.getMaxDateString();
		    String des = mEmptyString+"\n"+timeRange;
		    mEmptyView.setText(des);
		}

		if (mAdapter != null) {
			mAdapter.updateDataSet(mDataSet);
		}
	}
}
