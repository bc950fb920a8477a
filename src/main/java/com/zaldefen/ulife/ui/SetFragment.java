/*
 * Shows a settings screen: a header with the user's name and icon, a four-row list from
 * SetListAdapter, and buttons whose clicks go to the host MainActivity. The host also receives
 * list item clicks and switch changes. The push switch state lives in the adapter's needPush flag.
 * recoverySwitchState overwrites that flag, and a background PushSettingSaver writes it through
 * DBHelper under the user name captured in onCreate. The host must be a MainActivity, because
 * every listener is cast to it.
 */
package com.zaldefen.ulife.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.DBHelper;
import com.zaldefen.widget.MySwitch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment representing the Set View.(MainActivity)<br>
 * [setup|new camera|exit]<br>
 */

public class SetFragment extends Fragment {

	private ListView setListView = null;

	private ImageView imgUser = null;

	private TextView txtUser = null;

	private Button btnProgramExit = null;

	private final String TAG = SetFragment.class.getSimpleName();

	private ArrayList map_SetList = null;

	private Button btnNewCamera = null;

	SetListAdapter adapter;

	/**
	 * Opened in onCreate and closed in onDestroy. PushSettingSaver uses it from another thread
	 * between those two calls.
	 */
	DBHelper dbHelper=null;
	
	String userName;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper=new DBHelper(getActivity());
		// Read once here, so every saved push setting is keyed to the account current when the
		// fragment was created.
		userName = ((AppData) getActivity().getApplication()).getAccountInfo().getUsername();
		Log.d(TAG, "onCreate");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
			View v = inflater.inflate(R.layout.fragment_cameralist_setting,
					container, false);
		map_SetList = new ArrayList();

		
		HashMap hashMap;
		hashMap = new HashMap();
		hashMap.put("item", getString(R.string.menu_setting));
		map_SetList.add(hashMap);
		hashMap = new HashMap();
		hashMap.put("item", getString(R.string.menu_setting));
		map_SetList.add(hashMap);

		setListView = (ListView) v.findViewById(R.id.lv_setting);
		btnNewCamera = (Button) v.findViewById(R.id.button_new_camera);

		btnProgramExit = (Button) v.findViewById(R.id.button_exit);
		txtUser = (TextView) v.findViewById(R.id.txt_user);
		imgUser = (ImageView) v.findViewById(R.id.img_user);


		// 绑定按钮
		btnNewCamera.setOnClickListener((MainActivity) getActivity());
		v.findViewById(R.id.button_add_by_id).setOnClickListener((MainActivity) getActivity());
		btnProgramExit.setOnClickListener((MainActivity) getActivity());
		return v;
	}

	public void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");

		// A new adapter is built on each resume. It re-reads needPush from the activity and
		// rebuilds the titles, so the switch shows the latest value when the user returns to this
		// screen.
		adapter = new SetListAdapter(this, (MainActivity) getActivity());
		setListView.setOnItemClickListener((MainActivity) getActivity());
		setListView.setAdapter(adapter); // inner list
	}

	/**
	 * Compares against the not-logged-in string to pick the icon. Any other name shows usericon2.
	 */
	public void setLoginState(String username) {
		txtUser.setText(username);
		if (username.equals(getString(R.string.not_login_state)))
			imgUser.setBackgroundResource(R.drawable.usericon);
		else
			imgUser.setBackgroundResource(R.drawable.usericon2);
	}

	public void recoverySwitchState(boolean currentUserNeedPush){
		// The saver thread reads this flag, so the flag is updated before the thread starts.
		adapter.updateNeedPush(currentUserNeedPush);
		new Thread(new PushSettingSaver(this)).start();
	}

	/**
	 * Saves the current user's push setting to the database.
	 */
	static class PushSettingSaver implements Runnable{
		final SetFragment fragment;

		PushSettingSaver(SetFragment fragment) {
			this.fragment = fragment;
		}

		public void run() {
			// Runs off the UI thread, so the database write does not block it. needPush is read
			// when the thread runs, so a later update made before then is the value that gets
			// saved.
			fragment.dbHelper.setPushEnable(fragment.userName,fragment.adapter.isNeedPush());
		}
	}

	/**
	 * Serves four fixed rows from setListItem. Row DEFUALT (3) shows the push switch bound to
	 * needPush, row DEFUALT - 1 (2) shows the app's version name, and the other rows show the
	 * right-hand image.
	 */
	static class SetListAdapter extends BaseAdapter {
	
		private final String TAG = "SetListAdapter";

		private LayoutInflater mInflater;

		private MainActivity mContext;

		/**
		 * Index of the switch row. Row DEFUALT - 1 is the version row, so any reordering in
		 * setListItem must keep these indices in step.
		 */
		public final static int DEFUALT = 3;

		private boolean needPush = false;

		private String[] setTitleList;

		private SharedPreferences.Editor editor;

		private SharedPreferences settings;

		private int[] drawable;
		final SetFragment fragment;

		public SetListAdapter(SetFragment  setFragment , MainActivity context) {
			super();
			this.fragment = setFragment;
			mInflater = LayoutInflater.from(context);
			mContext = context;
			setListItem();

			settings = mContext.getSharedPreferences("MyPrefsFile",
					context.MODE_PRIVATE);
			editor = settings .edit();

			// The initial switch state comes from the activity, not from the database.
			needPush = ((MainActivity) setFragment. getActivity()).isCurrentUserNeedPush();
			
			Log.d(TAG, "constructor: " + needPush);
		}

		public int getCount() {
			// Always 4, the array length set by setListItem.
			return setTitleList.length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Rows are identified only by position; no item object or id is exposed.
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

			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				holder = new  ViewHolder(this);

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
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(setTitleList[position]);
			holder.imgLeft.setBackgroundResource(drawable[position]);
			// Set on every bind so a recycled row reports to MainActivity. The activity must
			// therefore implement the switch's checked-change listener.
			holder.mySwitch.setOnCheckedChangeListener(mContext);

			// Rows are recycled, so each branch resets the visibility of the views it depends on.
			// For example, a recycled row-3 view reused for row 0 has its switch hidden by the
			// else branch.
			if (position == DEFUALT) {
				dbg.i("check if need push: "+needPush);
				holder.mySwitch.setChecked(needPush);
				holder.mySwitch.setVisibility(View.VISIBLE);
				holder.img.setVisibility(View.GONE);
			} else if (position == DEFUALT - 1) {
				// Reads the versionName of this app's own package. If the lookup fails, the label
				// keeps whatever text it already had.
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
	
		/**
		 * Titles and left icons are parallel arrays indexed by row. They must keep the same
		 * length, because getCount uses setTitleList while getView indexes both.
		 */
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
	

		/**
		 * Holds a row's child views, looked up once when the row is inflated, so getView can
		 * rebind them on reuse.
		 */
		public static final class ViewHolder {
			public TextView title;
			public TextView version;
			public MySwitch mySwitch;
			public ImageView imgLeft, img;

			public ViewHolder(SetListAdapter adapter) {
				this.adapter = adapter;
			}

			final SetListAdapter adapter;
		}
	}
}
