package com.zaldefen.ulife.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.R;
import com.zaldefen.widget.MySwitch;

class SetFragment$SetListAdapter extends BaseAdapter {
	
	private final String TAG = "SetListAdapter";

	private LayoutInflater mInflater;

	private MainActivity mContext;

	public final static int DEFUALT = 3;

	private boolean needPush = false;

	private String[] setTitleList;

	private SharedPreferences.Editor editor;

	private SharedPreferences settings;

	private int[] drawable;
	final SetFragment fragment;

	public SetFragment$SetListAdapter(SetFragment  setFragment , MainActivity context) {
		super();
		this.fragment = setFragment;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		setListItem();

		settings = mContext.getSharedPreferences("MyPrefsFile",
				context.MODE_PRIVATE);
		editor = settings .edit();

		needPush = ((MainActivity) setFragment. getActivity()).isCurrentUserNeedPush();
			
		Log.d(TAG, "constructor: " + needPush);
	}

	public int getCount() {
		return setTitleList.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SetFragment$SetListAdapter$ViewHolder holder = null;
		if (convertView == null) {
			holder = new  SetFragment$SetListAdapter$ViewHolder(this);

			convertView = mInflater.inflate(
					R.layout.cameralist_parts1_setting, null);

			holder.title = (TextView) convertView
					.findViewById(R.id.setting_title);
			holder.version = (TextView) convertView
					.findViewById(R.id.setting_version);
			holder.mySwitch = (MySwitch) convertView
					.findViewById(R.id.setting_switch);

			holder.imgLeft = (ImageView) convertView
					.findViewById(R.id.setting_img_lelf);
			holder.img = (ImageView) convertView
					.findViewById(R.id.setting_img_right);

			convertView.setTag(holder);
		} else {
			holder = (SetFragment$SetListAdapter$ViewHolder) convertView.getTag();
		}

		holder.title.setText(setTitleList[position]);
		holder.imgLeft.setBackgroundResource(drawable[position]);
		holder.mySwitch.setOnCheckedChangeListener(mContext);

		if (position == DEFUALT) {
			dbg.i("check if need push: "+needPush);
			holder.mySwitch.setChecked(needPush);
			holder.mySwitch.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
		} else if (position == DEFUALT - 1) {
			PackageManager pm = fragment.getActivity().getPackageManager();

			try {
				String pn = fragment.getActivity().getPackageName();
				PackageInfo pi = pm.getPackageInfo(pn, 0);
				String currentVersion = pi.versionName;
				holder.version.setText(currentVersion);
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}

			holder.version.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
		} else {
			holder.mySwitch.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
			holder.version.setVisibility(View.GONE);

		}
		return convertView;
	}

	public boolean isEnabled(int position) {
		return position != 5;
	}
	
	protected void setListItem() {

		this.setTitleList = new String[4];

		this.setTitleList[0] = this.mContext.getString(R.string.refresh_device_list);
		this.setTitleList[1] = this.mContext.getString(R.string.offline_alarm_setting);
		this.setTitleList[2] = this.mContext.getString(R.string.set_adapter_version);
		this.setTitleList[3] = this.mContext.getString(R.string.menu_setting);

		this.drawable = new int[4];
		 this.drawable[0] = R.drawable.btn_refresh;
		 this.drawable[1] = R.drawable.btn_msg_select;
		 this.drawable[2] = R.drawable.btn_update;
		this. drawable[3] = R.drawable.btn_set_selt;
	}

	public boolean isNeedPush() {
		return needPush;
	}

	public void updateNeedPush(boolean needPush) {
		this.needPush = needPush;
	}
	
}
