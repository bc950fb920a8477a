/*
 * Lets the user enter or pick a 16-digit device id, then opens GuideSetActivity with that id and a
 * device type derived from two of its digits. The list of local devices comes from the shared
 * AppData list, and this activity registers as its listener. Each list update and each 10-second
 * timeout reaches the UI thread through MyHandler messages: 0 rebuilds the rows and 1 shows the
 * progress bar. onResume builds the adapter and starts the timer. onPause detaches the listener
 * and cancels the timer, so the two calls must stay paired.
 */
package com.zaldefen.ulife.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.data.DeviceListListener;
import com.zaldefen.ulife.data.DeviceLocalInfo;
import com.zaldefen.ulife.ui.BaseTitleBarActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceIdActivity extends BaseTitleBarActivity implements View.OnClickListener, DeviceListListener {

	/**
	 * Fires once, 10 seconds after it is scheduled, to show the progress bar while no device has
	 * been found; it is replaced whenever it is rescheduled.
	 */
	private Timer timer;
	private TimerTask timerTask;
	ProgressBar proDeviceId;
	private ListView mListView = null;
	Button btnNextDeviceId;
	EditText edtDeviceId;
	/**
	 * Rows for the SimpleAdapter, each a map with one "item" key holding "serial, name"; cleared
	 * and refilled in place so the adapter keeps the same list.
	 */
	ArrayList map_LocalList = null;
	SimpleAdapter adapter;
	DeviceList localDevList;
	private AppData appData;
	MyHandler myHandler;
	private ImageButton btnTitleLeft;
	private TextView txtTitle;
	private ImageButton imgBtnDimension;
	private ImageButton btnTitleRight;
	private ImageButton btnRefresh;
	/**
	 * These five strings are the values sent as the "DeviceType" extra by ClickNext.
	 */
	private final String TYPE_RETICLE_WIFI = "reticle+wifi";// 准星+wifi
	private final String TYPE_ONLY_WIFI = "onlyWifi";// 只有wifi
	private final String TYPE_ONLY_3G = "only3G";// 只有3G
	private final String TYPE_RETICLE_3G = "3G_reticle";// 准星＋3G
	private final String TYPE_ONLY_RETICLE = "onlyReticle";// 只有准星，没有wifi和3G

	@Override
	public void onCreate(Bundle savedInstanceState) {
		dbg.d("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_deviceid);

		RelativeLayout ll_parent = (RelativeLayout) findViewById(R.id.ll_tablogin_content);
		ll_parent.addView(this.barView);

		findView();
		appData = (AppData) getApplication();
		appData.addActivity(this);
		map_LocalList = new ArrayList();
		myHandler = new MyHandler(this);
		setOnClickListener();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	/**
	 * Holds the activity only weakly, so a message still queued after the activity is gone does
	 * nothing instead of touching its views.
	 */
	static class MyHandler extends Handler {
		WeakReference mActivity;

		MyHandler(DeviceIdActivity activity) {
			mActivity = new WeakReference(activity);
		}

		final void release() {
			if (mActivity != null && mActivity.get() != null) {
				mActivity.clear();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages come from the timer thread and from list updates; the handler was created
			// in onCreate, so this runs on the UI thread where views may be changed.
			DeviceIdActivity activity = (DeviceIdActivity) mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:
					activity.getDeviceList();
					
					activity.adapter.notifyDataSetChanged();

					if (!activity.map_LocalList.isEmpty())
						activity.proDeviceId.setVisibility(ProgressBar.GONE);
					break;
				case 1: {
					
					activity.proDeviceId.setVisibility(ProgressBar.VISIBLE);
					break;
				}
				}
			}
		}
	}

	/**
	 * Registers this activity as a listener, then copies every device that has local info into
	 * map_LocalList. It holds the list's lock while iterating so that concurrent updates cannot
	 * change it mid-loop. Devices without local info get no row.
	 */
	public void getDeviceList() {
		map_LocalList.clear();
		if (appData.getLocalList() != null)
			appData.getLocalList().addListListener(this);
		localDevList = appData.getLocalList();
		synchronized (localDevList) {
			for (Device device : localDevList) {
				DeviceLocalInfo deviceLocalInfo = device.getLocalInfo();
				if (deviceLocalInfo != null) {
					HashMap map = new HashMap();
					map.put("item", "" + deviceLocalInfo.getCamSerial() + ", "
							+ deviceLocalInfo.getDeviceName());
					map_LocalList.add(map);
				}
			}
		}
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.list_devid);
		btnNextDeviceId = (Button) findViewById(R.id.btnNextDeviceId);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		edtDeviceId = (EditText) findViewById(R.id.myEditDeviceId);
		imgBtnDimension = (ImageButton) findViewById(R.id.imgBtnDimension);
		proDeviceId = (ProgressBar) findViewById(R.id.proDeviceId);
		edtDeviceId.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * The pattern allows zero digits, so an empty string counts as numeric; length checks
	 * elsewhere rule that case out.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	private void setOnClickListener() {
		btnNextDeviceId.setOnClickListener(this);
		imgBtnDimension.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnDimension:
			Intent intent = new Intent();
			intent.setClass(DeviceIdActivity.this, DimensionActivity.class);
			startActivity(intent);
			break;
		case R.id.btnNextDeviceId:
			ClickNext();
			break;
		case R.id.btn_title_left: // 返回按钮
			backMainActivity();
			break;
		// Refresh only acts when the active network is connected Wi-Fi: it clears the shared
		// device list and starts a new search, whose results come back through onListUpdate. Any
		// exception is swallowed, so nothing happens.
		case R.id.btnRefresh:
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null) {
            	dbg.e("netInfo Not Connected");
                return;
            }
            try {
            	if(netInfo.isConnected()) {
            			int type = cm.getActiveNetworkInfo().getType();
            			dbg.d("Network type = " + type);
            			//wifi
            			if(type == ConnectivityManager.TYPE_WIFI) {
                			proDeviceId.setVisibility(ProgressBar.VISIBLE);
                			appData.getLocalList().clear();
              			    appData.getLocalService().search();
                			
              			    adapter.notifyDataSetChanged();
                		} 
            	} 
            } catch(Exception ex) {
          
            } 
			break;
		}
	}

	/**
	 * Example: for an id whose 4th digit is 2 and 5th digit is 3, the type is TYPE_ONLY_3G. A 4th
	 * digit of 5 with any other 5th digit gives TYPE_ONLY_RETICLE. A non-digit in either position
	 * throws NumberFormatException, so nothing is started.
	 */
	public void ClickNext() {
		Intent intent = new Intent();
		String deviceId = edtDeviceId.getText().toString();
		String deviceType = TYPE_RETICLE_WIFI;
		intent.putExtra("DeviceId", deviceId);
		try {
			// the device type is derived from the 4th and 5th digits of the id
			int fifthDigit = Integer.parseInt(deviceId.substring(4, 5));
			int fourthDigit = Integer.parseInt(deviceId.substring(3, 4));
			// Values matched by no case keep the TYPE_RETICLE_WIFI default. This includes 5, 8 and
			// 9 when fifthDigit is 3, and 8 and 9 otherwise.
			if (fifthDigit == 3) {
				switch (fourthDigit) {
				case 0:
				case 6:
				case 7:
					deviceType = TYPE_ONLY_WIFI;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					deviceType = TYPE_ONLY_3G;
					break;
				}
			} else {
				switch (fourthDigit) {
				case 0:
				case 6:
				case 7:
					deviceType = TYPE_RETICLE_WIFI;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					deviceType = TYPE_RETICLE_3G;
					break;
				case 5:
					deviceType = TYPE_ONLY_RETICLE;
					break;
				}
			}
			// Stops list updates from reaching this activity before it moves on to the next
			// screen.
			localDevList.removeListener(this);
			intent.putExtra("DeviceType", deviceType);
			dbg.d("deviceId:" + deviceId);
			intent.setClass(DeviceIdActivity.this, GuideSetActivity.class);
			startActivity(intent);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

	}

	public void backMainActivity() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * Next is shown only when the text is exactly 16 digits. At 17 or more characters, the
	 * character just before the cursor is removed and the cursor is put back. For example, typing
	 * a 17th digit at the end with the cursor at 17 deletes the range 16 to 17. Any other text
	 * shows the left icon and hides Next.
	 */
	public void edtTextchangeListener() {
		this.edtDeviceId.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int before,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				String str = s.toString();
				boolean isNum = isNumeric(str);
				selectionStart = edtDeviceId.getSelectionStart();
				selectionEnd = edtDeviceId.getSelectionEnd();
				Log.i("devlog1", "" + selectionStart);
				if (str.length() == 16 && isNum) {
					edtDeviceId.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					btnNextDeviceId.setVisibility(Button.VISIBLE);
				} else if (str.length() > 16) {
					edtDeviceId.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					btnNextDeviceId.setVisibility(Button.VISIBLE);
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// The text is set again from the edited Editable, which moves the cursor, so
					// the saved position is restored right after.
					edtDeviceId.setText(s);
					edtDeviceId.setSelection(tempSelection);
				} else {
					Drawable left = getResources().getDrawable(
							R.drawable.device_id_push);
					edtDeviceId.setCompoundDrawablesWithIntrinsicBounds(left,
							null, null, null);
					btnNextDeviceId.setVisibility(Button.GONE);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		dbg.d("onPause");
		// Clears the id passed in from DimensionActivity so onResume fills it in only once.
		DimensionActivity.deviceId = null;
		localDevList.removeListener(this);
		timerTask.cancel();
		timer.cancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		dbg.d("onRestart");
	}

	@Override
	public void onResume() {
		dbg.d("onResume");
		super.onResume();

		// The adapter is built after the rows are filled, and it is rebuilt on every resume around
		// the same list object.
		getDeviceList();
		adapter = new SimpleAdapter(this, map_LocalList,
				R.layout.guide_device_listitem, new String[] { "item" },
				new int[] { R.id.localDeviceId });
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
			// The row text is "serial, name", and the first 16 characters are taken as the serial
			// to put in the field.
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				String devId = ((String) ((HashMap) map_LocalList.get(position)).get("item"))
						.substring(0,16);
				edtDeviceId.setText(devId);
				edtDeviceId.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
				btnNextDeviceId.setVisibility(Button.VISIBLE);
			}
		});
		// A non-null static id from DimensionActivity is copied into the field. Next is shown only
		// if it is 16 digits; any other value just fills the field.
		String deviceId = DimensionActivity.deviceId;
		if (deviceId != null) {

			boolean isNumber = isNumeric(deviceId);
			edtDeviceId.setText(deviceId);
			if (isNumber) {
				if (deviceId.length() == 16) {
					dbg.d("isNumber:" + isNumber);
					edtDeviceId.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					btnNextDeviceId.setVisibility(Button.VISIBLE);
				}
			}

		}
		if (!map_LocalList.isEmpty()) {
			proDeviceId.setVisibility(ProgressBar.GONE);
		}

		edtTextchangeListener();
		PlatformActivity.isBack = false;
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				myHandler.sendEmptyMessage(1);
			}
		};

		// With no devices yet, the progress bar is shown and the timer is started; the timer's
		// message 1 shows the bar again once 10 seconds pass.
		if (localDevList.getDeviceCount() == 0) {
			proDeviceId.setVisibility(ProgressBar.VISIBLE);
			
			timer.schedule(timerTask, 10000);
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		dbg.d("onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		dbg.d("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the weak reference so any messages still queued are ignored.
		myHandler.release();

	}

	/**
	 * Called by the device list when it changes, so the rebuild is posted as message 0 instead of
	 * touching views here. If devices exist, the timeout is stopped; otherwise a new 10-second
	 * timer is started, because a cancelled Timer cannot schedule again.
	 */
	@Override
	public void onListUpdate() {
		myHandler.sendEmptyMessage(0);

		if (localDevList != null) {
			if (localDevList.getDeviceCount() > 0) {
				timer.cancel();
			} else {
				timerTask.cancel();
				timer.cancel();
			
				timer = new Timer();
				timerTask = new TimerTask() {
					public void run() {
						myHandler.sendEmptyMessage(1);
					}
				};
				timer.schedule(timerTask, 10000);
			
			}
		}
	}

}
