/*
 * Shows and edits the settings of one camera device in a pull-to-refresh grid, with the rows laid
 * out for one of two device families chosen by device id prefix. onCreate reads the device's id,
 * name, version and online state from the intent extras, builds a DevSetListAdapter and asks the
 * transmit stream service for device info. The reply comes back through transmitEvent, is posted
 * to MyHandler, and transmitEventACK copies it into the static setting fields that the adapter
 * reads when it binds rows. Switch and button rows send changes back through the transmit service,
 * while renaming and deleting go through the GVAP service, whose events onGvapEvent turns into
 * handler messages. Listeners are registered in onCreate and onResume and removed in onPause and
 * onStop, so events only reach the screen while it is in the foreground.
 */
package com.zaldefen.ulife.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.gvap.GVAPService;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.gvap.GvapEvent.GvapEventListener;
import com.zaldefen.ulife.gvap.GvapPackage;
import com.zaldefen.ulife.media.SSPPackage;
import com.zaldefen.ulife.media.TransmitCommand;
import com.zaldefen.ulife.media.TransmitEvent;
import com.zaldefen.ulife.media.TransmitStreamService;
import com.zaldefen.ulife.media.TransmitStreamService.TransmitEventListener;
import com.zaldefen.utils.WiFiUtils;
import com.zaldefen.widget.MySwitch;
import com.zaldefen.widget.PullToRefreshBase.OnRefreshListener;
import com.zaldefen.widget.PullToRefreshGridView;
import com.zaldefen.widget.SlideSwitch;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class POEDeviceSetActivity extends BaseTitleBarActivity implements OnClickListener, OnItemClickListener, GvapEventListener, TransmitStreamService.ConnectSuccessListener, TransmitEventListener,OnRefreshListener  {
	/**
	 * Latest device settings taken from a successful device-info reply. They are static so the
	 * static adapter can read them, so every instance of this activity shares them. Until a reply
	 * arrives, rows show these initial defaults or whatever the previous screen received.
	 */
	static boolean allSafety = true;
	static boolean loopVideo = true;
	static boolean WDR = false;
	static boolean noiseDetection = true;
	static boolean motionDetection = true;
	static boolean nightVision = true;
	/**
	 * In seconds. Rows select the left button only when this is exactly 30 and the right button
	 * for any other value, so a reply of 45 would show the one-minute choice.
	 */
	static int recordDuration = 30;
	//音乐的类型
	static int music = 0 ;
	/**
	 * Message codes posted to MyHandler so service callbacks and item clicks do their UI work on
	 * the handler's thread. handleMessage switches on them, so the values only need to be
	 * distinct.
	 */
	private static final int DELETE_SUCCESS = 0;
	private static final int DELETE_FAIL = 1;
	private static final int UPDATE_DEVINFO_SUCCESS = 4;
	private static final int UPDATE_DEVINFO_TIMEOUT = 5;
	private static final int UPDATE_DEVINFO_FAILED = 6;
	private static final int TRANSMIT_EVENT = 12;
	private static final int TRANSMIT_TIME_OUT=14;
	private static final int MSG_DEV_ABOUT = 13;
	private static final int LIST_ITEM_01 = 7;
	private static final int LIST_ITEM_03 = 8;
	private static final int LIST_ITEM_04 = 9;
	private static final int LIST_ITEM_05 = 10;
	private static final int MSG_SHARED_USERS = 11;

	private AppData appData;
	protected String szURL;
	protected String version;
	/**
	 * Name from the intent extras. It is used as the hint in the name row and as the fallback for
	 * newDevName when the edit box is emptied.
	 */
	protected String devName;
	protected String deviceId;
	/**
	 * Written by the name row's TextWatcher on every edit and sent by onChangeDevName. It is also
	 * broadcast with the rename once the server confirms it.
	 */
	protected String newDevName;
	private WifiManager wifi;
	/**
	 * Online state from the "state" extra. When false, isEnabled rejects every row and the switch
	 * and button rows are disabled while binding.
	 */
	protected boolean state;
	private boolean isPOE = true;
	/**
	 * Selects the iBaby row layout, titles and click map instead of the POE ones. It must be set
	 * before the adapter is built, because the adapter reads it in its constructor.
	 */
	boolean isIBaby = false;
	private boolean isIdvr = false;
	/**
	 * When true, the delete button is hidden and the share row is dropped from the list, so the
	 * rows that follow it move up by one.
	 */
	boolean isSharedDev = false;

	PullToRefreshGridView setGrid;

	/**
	 * Holder of the row most recently bound by getView. Each call overwrites it, so it does not
	 * point to any particular row.
	 */
	ViewHolder mHolder = null;
	DevSetListAdapter mDevSetListAdapter;

	private Button btnConfirm;
	private Button btnCancel;
	private Dialog dialog;
	/**
	 * Created during field initialisation on the thread that constructs the activity, so messages
	 * are handled on that thread's looper.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private String errorString;
	/**
	 * Progress dialog for the rename or delete in flight. handleMessage treats null as "no rename
	 * pending", which is how stray success events are ignored.
	 */
	private ProgressDialog mDialog;
	/**
	 * True when the phone's current Wi-Fi network name matches the device hotspot pattern tested
	 * in onCreate. In that case the delete button is hidden.
	 */
	private boolean isApMode = false;
	TransmitStreamService transmitService;
	View mProgressView;

	/**
	 * Forwards each message to the activity's handleMessage. It holds the activity through a
	 * WeakReference, so a queued message does not keep a closed activity in memory; messages that
	 * arrive after the activity is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		WeakReference dActivity;

		public MyHandler(POEDeviceSetActivity dActivity) {
			this.dActivity = new WeakReference(dActivity);
		}

		/**
		 * Clears the reference so any later message is ignored. It returns early if there is no
		 * reference or it was already cleared.
		 */
		private void release() {
			if (dActivity == null) {
				return;
			}
			if (dActivity.get() == null) {
				return;
			}
			dActivity.clear();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			POEDeviceSetActivity mContext = (POEDeviceSetActivity) dActivity
					.get();
			if (mContext == null) {
				return;
			}
			mContext.handleMessage(msg);
		}

	};

	/**
	 * Runs on the handler's thread and performs one UI step per message code: screen navigation,
	 * toasts, dialog dismissal, or applying a transmit reply.
	 */
	final void handleMessage(Message msg) {

		switch (msg.what) {
		// A completed unbind clears the cached device list and requests a new one. It then
		// broadcasts close_player so an open player for this device closes, and finishes this
		// screen.
		case DELETE_SUCCESS:
			appData.getAccountInfo().getDevList().clear();
			GVAPService gvap = appData.getGVAPService();
			gvap.getDeviceList();
			this.sendBroadcast(new Intent("com.zaldefen.player.ACTION.close_player"));
			finish();
			break;
			case DELETE_FAIL:
				Toast.makeText(this.getApplicationContext(), R.string.other_delete_fail, Toast.LENGTH_SHORT).show();
				break;
			// Acts only while a rename dialog is open. Several GVAP success commands map to this
			// code (see onOperationSuccess), and the dialog check keeps them from showing a rename
			// toast when no rename was started.
			case UPDATE_DEVINFO_SUCCESS:
				if (mDialog != null) {
					mDialog.cancel();
					Toast.makeText(this.getApplicationContext(), R.string.name_modify_success, Toast.LENGTH_SHORT).show();
					// the list and the player show the new name
					sendBroadcast(new Intent(PlayerActivity.ACTION_RENAME).putExtra(PlayerActivity.EXTRA_NEW_NAME, newDevName));
					mDialog = null;	// the list reply that follows is no second rename
					appData.getGVAPService().getDeviceList();
				}
				break;
			// Timeout and failure close any open dialog and always show their toast, whether or
			// not a rename was pending.
			case UPDATE_DEVINFO_TIMEOUT:
				if (mDialog != null) {
					mDialog.cancel();
				}
				Toast.makeText(this.getApplicationContext(),
						R.string.other_operation_time_out, Toast.LENGTH_LONG).show();
				break;
			case UPDATE_DEVINFO_FAILED:
				if (mDialog != null) {
					mDialog.cancel();
				}
				Toast.makeText(this.getApplicationContext(),
						R.string.other_name_modify_fail, Toast.LENGTH_LONG).show();
				break;
			// Opens the list of users this device is shared with, passing the device id and the
			// shared flag.
			case MSG_SHARED_USERS:
				dbg.e("show dev shared users activity: " + deviceId);
				Intent share = new Intent();
				share.setClass(getBaseContext(), DevSharedUsersActivity.class);
				share.putExtra("device-id", deviceId);
				share.putExtra("is_shared", isSharedDev);
				startActivity(share);
				break;
			// transmitEvent puts the SSPPackage in msg.obj, so both transmit cases cast it back
			// here before handling it.
			case TRANSMIT_EVENT:
			SSPPackage sspp = (SSPPackage) msg.obj;
			transmitEventACK(sspp);
			break;
			case TRANSMIT_TIME_OUT:
				SSPPackage sspp_timeout = (SSPPackage) msg.obj;
				transmitEventTimeOut(sspp_timeout);
				break;
			// Opens the recording screen for this device.
			case LIST_ITEM_05:
				Intent record = new Intent();
				record.setClass(getBaseContext(), RecordSoundActivity.class);
				record.putExtra("device-id", deviceId);
				startActivity(record);
				break;
			// Opens the about screen with the id, version string and name received in the intent.
			case MSG_DEV_ABOUT:
				Intent about = new Intent();
				about.setClass(getBaseContext(), DevAboutActivity.class);
				about.putExtra("device-id", deviceId);
				about.putExtra("version", version);
				about.putExtra("devName", devName);
				startActivity(about);
				break;
		}
	}

	/**
	 * The order of steps matters here. The extras and device-family flags are read before the
	 * adapter is created, because the adapter's constructor sizes its rows from isIBaby and
	 * isSharedDev.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poedevset);
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// ssid stays empty when there is no connection info or no network name, and an empty ssid
		// makes isApMode false.
		String ssid = "";
		if (wifi.getConnectionInfo() != null) {
			if (!TextUtils.isEmpty(wifi.getConnectionInfo().getSSID())){
				ssid = WiFiUtils.removeDoubleQuotes(wifi.getConnectionInfo().getSSID());
			}
		}
		// The quotes are stripped first, so the length counts only the name. For example, "idvr"
		// plus 16 more characters (20 in total) or "ibaby" plus 16 (21 in total) counts as hotspot
		// mode, while "idvr12" does not.
		isApMode = TextUtils.isEmpty(ssid) ? false : (ssid.startsWith("idvr") && ssid.length() == 20 || ssid
				.startsWith("ibaby") && ssid.length() == 21);
		// The intent must carry extras including "id" and "version". deviceId.startsWith and the
		// version split below dereference them with no null check.
		Bundle data = this.getIntent().getExtras();
		isSharedDev = data.getBoolean("is_shared");
		dbg.d("is_shared:"+isSharedDev);
		deviceId = data.getString("id");
		devName = data.getString("devName");
		szURL = data.getString("url");
		version = data.getString("version");
		state = data.getBoolean("state");
		// The device family comes from the id prefix. Any id without the iBaby prefix uses the POE
		// layout and click map.
		isPOE = deviceId.startsWith("56251") || deviceId.startsWith("53203888");
		isIBaby = deviceId.startsWith("7626388");
		isIdvr = deviceId.startsWith("63203888");
		this.appData = ((AppData) getApplication());

		RelativeLayout bar = (RelativeLayout) findViewById(R.id.rl_title);
		// barView and txtTitle are not declared here, so they come from BaseTitleBarActivity.
		bar.addView(barView);
		txtTitle.setText(R.string.main_set);

		setGrid = (PullToRefreshGridView) findViewById(R.id.pullToRefreshGridView);
		// The version string is split on "/" and passed to the constructor, but the constructor
		// does not read it.
		mDevSetListAdapter = new DevSetListAdapter(this, POEDeviceSetActivity.this, isSharedDev,getIntent().getStringExtra("version").split("/"));
		((GridView) setGrid.getRefreshableView()).setAdapter(mDevSetListAdapter);
		setGrid.setOnRefreshListener(this);
		((GridView) setGrid.getRefreshableView()).setOnItemClickListener(this);

		// The platform empty view. GetDataTask hides it when a refresh starts.
		mProgressView = findViewById(android.R.id.empty);

		Button delete = (Button) findViewById(R.id.btnDelete);
		// Shared devices and hotspot connections cannot be deleted from this screen, so the delete
		// button is removed from the layout.
		if (isSharedDev || isApMode) {
			setGrid.setBottom(1);
			delete.setVisibility(View.GONE);
		}
		// If the application has no transmit service yet, no device-info request is sent here and
		// rows show the current static values. onResume tries to fetch the service again.
		transmitService = appData.getTransmitStreamService();
		if (transmitService != null) {
			transmitService.setConnectListener(this);
			transmitService.setTransmitEnventListener(this);
			transmitService.getDevInfo();
		}
	}

	/**
	 * Closes the screen with a slide-to-the-right animation instead of the default transition.
	 */
	public void backMainActivity() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * Handles only the first back press (repeat count 0) and never calls the superclass. It always
	 * returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backMainActivity();
		}
		return false;
	}

	/**
	 * Asks the GVAP service to unbind this device from the account's current list and shows a
	 * cancellable progress dialog. A CMD_UNBIND or CMD_BIND success leads to DELETE_SUCCESS, while
	 * a connect failure or network error on CMD_UNBIND leads to DELETE_FAIL.
	 */
	public void deleteDev_unBind() {
		GVAPService gvapService = appData.getGVAPService();
		// re-register this listener around the registration server restart
		gvapService.removeGvapEventListener(this);
		gvapService.restartRegServer();
		gvapService.addGvapEventListener(this);
		gvapService.unbind(appData.getAccountInfo(), appData
				.getAccountInfo().getCurrentList().getDevice(deviceId));
		// The dialog is created after the request is sent and stored in mDialog, where the result
		// handlers find it.
		mDialog = ProgressDialog.show(this, "", getString(R.string.other_deleting));
		mDialog.setCancelable(true);
	}

	/**
	 * True when AppData's local device list holds an entry for the given id.
	 */
	public boolean isLocalDevice(String did) {
		return this.appData.getLocalList().getDevice(did) != null;
	}

	/**
	 * Sends newDevName for this device through the GVAP service. The outcome arrives as
	 * UPDATE_DEVINFO_SUCCESS, _TIMEOUT or _FAILED, and each of these dismisses the empty progress
	 * dialog opened here.
	 */
	public void onChangeDevName() {
		GVAPService gvapService = appData.getGVAPService();
		// re-register this listener around the registration server restart
		gvapService.removeGvapEventListener(this);
		gvapService.restartRegServer();
		gvapService.addGvapEventListener(this);
		AccountInfo accountInfo = this.appData.getAccountInfo();
		gvapService.changeDevName(deviceId, newDevName, accountInfo);
		mDialog = ProgressDialog.show(this, "", "");
		mDialog.setCancelable(true);
	}

	/**
	 * Shared click listener for the save and OK buttons, the title bar, the delete button, the
	 * confirmation dialog's buttons and the two buttons inside a row.
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		dbg.d("txt_save:" + v.getId());
		switch (v.getId()) {
		case R.id.txt_save:
			onChangeDevName();
			break;
		case R.id.btn_ok:
			// The OK button hides itself so the same name is not sent twice while the request is
			// pending.
			v.setVisibility(View.INVISIBLE);
			onChangeDevName();
			break;
		case R.id.titlebar_return:
			finish();
			break;
		case R.id.btnDelete:
			showDialog();
			break;
		case R.id.btnConfirm:
			deleteDev_unBind();
			break;
		case R.id.btnCancel:
			dialog.cancel();
			break;
		case R.id.btn_left:
			// The left button of the stream row carries the big-stream label, and on any other row
			// it means 30 seconds. So only a non-stream tap sends a duration to the device. For
			// example, tapping "30 seconds" sends 30, while tapping the big-stream button sends
			// nothing and only saves the choice in updateButtonGroup.
			if (!((String)((Button)v).getText()).equals(getResources().getString(R.string.str_big_stream))) {
				transmitService.setRecordDuration(30);
			}
			updateButtonGroup(R.id.btn_left,v);

			break;
		case R.id.btn_right:
			// Mirrors the left button: unless this is the small-stream button, the right choice
			// sends a 60-second recording duration.
			if (!((String)((Button)v).getText()).equals(getResources().getString(R.string.str_small_stream))) {
				transmitService.setRecordDuration(60);
			}

			updateButtonGroup(R.id.btn_right,v);

			break;
		}
	}

	/** 更新左右配置的图标 */
	@SuppressLint("ResourceAsColor")
	final void updateButtonGroup(int resID,View v ){
		ViewHolder holder = (ViewHolder)(v.getTag());
		holder.btnLeft.setBackgroundResource(R.drawable.button_selector_l);
		holder.btnRight.setBackgroundResource(R.drawable.button_selector_r);
		boolean isHDOrSD = holder.btnLeft.getText().equals(getResources().getString(R.string.str_big_stream));
		// The editor is null for rows other than the stream row. It is used only inside the
		// isHDOrSD branches.
		Editor editor = isHDOrSD ? this.getSharedPreferences("POE_PREFS",
				MODE_MULTI_PROCESS).edit() : null;
		switch (resID) {
			case R.id.btn_left:
				holder.btnLeft.setBackgroundResource(R.drawable.button_btn_groupedit_l_pressed);
				holder.btnLeft.setTextColor(R.color.poedevset_btn_groupedit_l_text_pressed);
				holder.btnRight.setTextColor(R.color.poedevset_btn_groupedit_l_text_normal);
				if (isHDOrSD) {
					dbg.d("0 大码流");
					editor.putInt(deviceId, 0);
					editor.commit();
				}
				break;
			case R.id.btn_right:
				holder.btnRight.setBackgroundResource(R.drawable.button_btn_groupedit_r_pressed);
				holder.btnLeft.setTextColor(R.color.poedevset_btn_groupedit_l_text_normal);
				holder.btnRight.setTextColor(R.color.poedevset_btn_groupedit_l_text_pressed);
				if (isHDOrSD) {
					dbg.d("1 小码流");
					editor.putInt(deviceId, 1);
					editor.commit();
				}
				break;
		}

	}

	/**
	 * Routes GVAP results by action to the success, timeout and failure helpers, which post
	 * handler messages for the cases this screen reacts to.
	 */
	@Override
	public void onGvapEvent(GvapEvent ev) {
		dbg.d("event:" + ev);
		switch (ev.getAction()) {
		case OPERATION_SUCCESS:
			onOperationSuccess(ev.getCommandID(), ev.attach(), ev.getRequest());
			break;
		case OPERATION_TIMEOUT:
			onOperationTimeout(ev.getCommandID(), ev.attach());
			break;
		case OPERATION_FAILED:
			onOperationFailed(ev.getCommandID(), ev.attach());
			break;
		// A reset or timed-out connection is reported the same way as an operation timeout.
		case CONNECTION_RESET:
		case CONNECT_TIMEOUT:
			onOperationTimeout(ev.getCommandID(), ev.attach());
			break;
		// A connect failure or network error matters here only for a pending unbind, which is
		// reported as a failed delete.
		case CONNECT_FAILED:
		case NETWORK_ERROR:
			if (ev.getCommandID() == GvapCommand.CMD_UNBIND) {
				mHandler.sendEmptyMessage(DELETE_FAIL);
			}
			break;
		}
	}

	/**
	 * The clicked view's tag is the ViewHolder set in getView. Its count field is the title count
	 * plus one, and the family helpers compare it with the position to detect the last row.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ViewHolder holder = (ViewHolder) view.getTag();

		if (isIBaby) {
			onItemClickIBaby(holder, position);
		} else {
			onItemClickPOE(holder, position);
		}
	}

	/**
	 * Positions follow initiBaby. isEnabled blocks rows below 8, so only rows 8 and above arrive
	 * here: 8 opens recording, and on an owned device 9 opens sharing and 11 the about screen. A
	 * shared device has no share row, so its last row, the about row, sits at 10.
	 */
	private void onItemClickIBaby(ViewHolder holder, int position) {
		if (holder.count - 1 == position) {
			showDialog();
		} else {
			switch (position) {
				case 8: {
					mHandler.sendEmptyMessage(LIST_ITEM_05);
				}
				break;
				case 9: {
					if (!isSharedDev) {
						mHandler.sendEmptyMessage(MSG_SHARED_USERS);
					}
					break;
				}
				case 10: {
					if (isSharedDev) {
						mHandler.sendEmptyMessage(MSG_DEV_ABOUT);
					}
				}
				break;
				case 11: {
					mHandler.sendEmptyMessage(MSG_DEV_ABOUT);
				}
				break;
			}
		}
	}

	/**
	 * Positions follow initPOE. isEnabled blocks rows 1 to 5, so clicks arrive from row 0 and rows
	 * 6 and up. Row 7 is the share row on an owned device but the about row on a shared one, which
	 * is why it branches on isSharedDev; row 8, the owned device's about row, always opens about.
	 */
	private void onItemClickPOE(ViewHolder holder, int position) {
		if (holder.count - 1 == position) {
			showDialog();
		} else {
			switch (position) {
				case 2: {
					mHandler.sendEmptyMessage(LIST_ITEM_03);
				}
				break;

				case 3: {
					mHandler.sendEmptyMessage(LIST_ITEM_04);
				}
				break;

				case 6: {
					mHandler.sendEmptyMessage(LIST_ITEM_05);
				}
				break;

				case 7: {
					if (isSharedDev) {
						mHandler.sendEmptyMessage(MSG_DEV_ABOUT);
					} else {
						mHandler.sendEmptyMessage(MSG_SHARED_USERS);
					}
					break;
				}
				case 8: {
					mHandler.sendEmptyMessage(MSG_DEV_ABOUT);
				}
				break;
			}
		}
	}

	/**
	 * Only a timed-out rename is reported to the user; timeouts of other commands are only logged.
	 */
	public void onOperationTimeout(GvapCommand cmd, GvapPackage response) {
		if (cmd == null) {
			dbg.e("onOperationTimeout cmd == null");
			return;
		}
		dbg.e("onOperationTimeout  cmd == " + cmd);
		switch (cmd) {
			case CMD_UPDATE_DEVINFO: {
				mHandler.sendEmptyMessage(UPDATE_DEVINFO_TIMEOUT);
				break;
			}
		}

	}

	/**
	 * The request's status code decides the rename outcome. Only status 407 is shown as a failure;
	 * any other code is only logged and leaves the progress dialog open until the user cancels it.
	 */
	private void onOperationFailed(GvapCommand cmd, GvapPackage request) {
		if (cmd == null) {
			dbg.e("onOperationFalse cmd == null");
			return;
		}
		dbg.e("onOperationFailed GvapCommand:" + cmd);
		int retcode = request.getStatusCode();
		dbg.e("onOperationFailed retcode:" + retcode);
		switch (cmd) {
			case CMD_UPDATE_DEVINFO: {
				switch (retcode) {
					case 407:
						mHandler.sendEmptyMessage(UPDATE_DEVINFO_FAILED);
						return;
				}
				return;
			}
			case CMD_REGISTER: {
				Toast.makeText(this.getApplicationContext(), errorString,
						Toast.LENGTH_LONG).show();
				break;
			}
			case CMD_CHANGE_PASSWORD: {
				Toast.makeText(this.getApplicationContext(), errorString,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Maps successful GVAP commands to handler messages. Read and update commands all post
	 * UPDATE_DEVINFO_SUCCESS, and handleMessage ignores that message unless a rename dialog is
	 * open.
	 */
	private void onOperationSuccess(GvapCommand cmd, GvapPackage attach,
	                                GvapPackage request) {
		switch (cmd) {
			case CMD_LOGIN:
			case CMD_GET_VERSIONS:
			case CMD_GET_DEVINFO:
			case CMD_GET_DEVLIST:
			case CMD_GET_PUBLIST:
			case CMD_GET_USRINFO:
			case CMD_GET_DEVSTATUS:
			case CMD_UPDATE_USERINFO:
			case CMD_UPDATE_DEVINFO: {
				mHandler.sendEmptyMessage(UPDATE_DEVINFO_SUCCESS);
				break;
			}
			case CMD_REGISTER:
			case CMD_CHANGE_PASSWORD: {
				Toast.makeText(this.getApplicationContext(),
						this.getString(R.string.pw_success), Toast.LENGTH_SHORT)
						.show();
			}
			case CMD_BIND:
			case CMD_UNBIND: {
				mHandler.sendEmptyMessage(DELETE_SUCCESS);
				break;
			}
		}
	}

	/**
	 * Stops GVAP and transmit events while the screen is not in the foreground, so no results
	 * arrive for an invisible screen. onResume registers both listeners again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((AppData) getApplication()).rmGvapEventListener(this);
		if (transmitService != null) {
			transmitService.removeTransmitEnventListener(this);
		}
	}

	/**
	 * Pull-to-refresh callback. It creates the adapter if it is missing, otherwise redraws the
	 * rows. It then starts GetDataTask, which sends a new device-info request. The refresh header
	 * is completed by transmitEventACK or transmitEventTimeOut when the reply or timeout arrives.
	 */
	@Override
	public void onRefresh() {
		if(mDevSetListAdapter == null){
			mDevSetListAdapter = new DevSetListAdapter(this, POEDeviceSetActivity.this, isSharedDev,getIntent().getStringExtra("version").split("/"));
			((GridView) setGrid.getRefreshableView()).setAdapter(mDevSetListAdapter);
		}else{
			mDevSetListAdapter.notifyDataSetChanged();
			setGrid.postInvalidate();
			((GridView) setGrid.getRefreshableView()).postInvalidate();
		}
		// Puts the header into its refreshing state when this method is reached without a pull.
		if(!setGrid.isRefreshing()){
			setGrid.setRefreshing();
		}
		new GetDataTask(this).execute();
	}

	/**
	 * Registers this screen for GVAP events under its class name and reattaches the transmit
	 * listeners removed in onPause. If onCreate found no transmit service, it tries to fetch one
	 * again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final HashMap params = new HashMap();
		params.put("UserName", "admin");
		params.put("Password", "admin");
		params.put("Id",deviceId);
		this.appData.addGvapEventListener(POEDeviceSetActivity.class.getSimpleName(), this);
		if (transmitService == null) {
			transmitService = appData.getTransmitStreamService();
		}
		if (transmitService != null) {
			transmitService.setConnectListener(this);
			transmitService.setTransmitEnventListener(this);
		}
	}

	/**
	 * Also removes this screen's listener from the GVAP service itself, in addition to the removal
	 * through AppData in onPause.
	 */
	@Override
	public void onStop() {
		super.onStop();
		dbg.d("onStop()");
		GVAPService g = appData.getGVAPService();
		g.removeGvapEventListener(this);
	}

	/**
	 * Builds the delete-confirmation dialog from the custom_dialog layout and wires both buttons
	 * to onClick: confirm runs deleteDev_unBind and cancel closes the dialog. The dialog is kept
	 * in a field because the cancel case in onClick needs it.
	 */
	public void showDialog() {
		LayoutInflater mInflater = getLayoutInflater();
		View layout = mInflater.inflate(R.layout.custom_dialog, null);

		btnConfirm = (Button) layout.findViewById(R.id.btnConfirm);
		btnCancel = (Button) layout.findViewById(R.id.btnCancel);

		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// The layout's minimum width is set to the display width. The window is positioned at x 0
		// and y equal to the display height, and the animation comes from the mystyle style.
		dialog = new Dialog(this, R.style.Loading_Dialog);

		layout.setMinimumWidth(getWindowManager().getDefaultDisplay()
				.getWidth());

		dialog.setContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
		dialog.onWindowAttributesChanged(lp);
		dialog.show();

	}

	/**
	 * Completes the pull-to-refresh when a device-info request times out. It matches on the
	 * acknowledgement the timed-out request was waiting for, whereas transmitEventACK matches on
	 * the command code of the received reply.
	 */
	private void transmitEventTimeOut(SSPPackage sspp) {
		// Only device-info timeouts touch the refresh header.
		int nCmd = sspp.getAckCommand();
		if(nCmd==TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_ACK.CODE){
			// 超时包 请求主线程刷新页面
			dbg.d("超时包");
			String label = getResources().getString(R.string.connect_timeout);
			// The header shows the timeout label, and the header closes 500 ms later so the label
			// can be read first.
			setGrid.setHeardText(label);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					((GridView)setGrid.getRefreshableView()).postInvalidate();

					setGrid.onRefreshComplete();
				}
			}, 500);
		}
	}
	
	/**
	 * Applies a device-info reply only when its command code is the device-info acknowledgement
	 * and its Ret parameter is 1. Any other reply changes nothing, and the refresh header stays
	 * open until a later reply or timeout.
	 */
	private void transmitEventACK(SSPPackage sspp) {
		int nCmd = sspp.getTransmitCmdCode();
		// 判断command是否相等
		boolean legalACK = nCmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_ACK
				.CODE;
		// 判断ret 是否成功
		if (legalACK && sspp.getIntegerParam("Ret") == 1) {
			dbg.d("WDR:"+sspp.getIntegerParam("WDR")+"    nCmd:"+ nCmd+"   Ret:"+sspp.getIntegerParam("Ret") + "  AllSafety:" + sspp.getIntegerParam("AllSafety")+ " LoopVideo:" + sspp.getIntegerParam("LoopVideo")+ " RecordDuration:" + sspp.getIntegerParam("RecordDuration"));
			// Each flag is on only when its parameter is exactly 1. For example, AllSafety=1 and
			// LoopVideo=0 give allSafety true and loopVideo false, and RecordDuration=60 makes the
			// duration row select the one-minute button.
			allSafety = sspp.getIntegerParam("AllSafety") == 1;
			loopVideo = sspp.getIntegerParam("LoopVideo") == 1;
			WDR		  = sspp.getIntegerParam("WDR") == 1;
			noiseDetection	    = sspp.getIntegerParam("Noise") == 1;
			motionDetection	    = sspp.getIntegerParam("Motion") == 1;
			nightVision		    = sspp.getIntegerParam("Night") == 1;
			music				= sspp.getIntegerParam("Alarmtone");
			dbg.d("allSafety:" + allSafety + "   loopVideo:" +loopVideo+"  WDR:"+WDR);
			recordDuration = sspp.getIntegerParam("RecordDuration");
			// Rebinds the visible rows so the switches and buttons show the values just stored.
			mDevSetListAdapter.notifyDataSetChanged();
			((GridView)setGrid.getRefreshableView()).postInvalidate();

			String label = getResources().getString(R.string.connect_success);
			setGrid.setHeardText(label);
		
			// The success label stays visible for 500 ms before the refresh header closes.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setGrid.onRefreshComplete();
				}
			}, 500);
		}
	}

	/**
	 * Callback from the transmit service. It does no UI work itself but posts the attached package
	 * to MyHandler: timeouts go to TRANSMIT_TIME_OUT and every other event to TRANSMIT_EVENT.
	 */
	@Override
	public void transmitEvent(TransmitEvent event) {
		dbg.d("event:" + event);
		int code = event.getCommand().CODE;
		if (code == TransmitCommand.CMD_TIME_OUT.CODE) {
			dbg.d("commandID:" + code);
			SSPPackage sspp = event.getAttach();
			Message msg = mHandler.obtainMessage(TRANSMIT_TIME_OUT, sspp);
			mHandler.sendMessage(msg);
		}else{
			SSPPackage sspp = event.getAttach();
			Message msg = mHandler.obtainMessage(TRANSMIT_EVENT, sspp);
			mHandler.sendMessage(msg);
		}

	}
	/**
	 * Requests device info each time the transmit connection comes up, so the rows refresh after a
	 * reconnect. This listener is registered only when transmitService is non-null.
	 */
	@Override
	public void connectSuccess() {
		dbg.d("connectSuccess");
		transmitService.getDevInfo();
	}

	/**
	 * Grid adapter for the settings rows. The constructor fills the title and icon arrays once
	 * from the activity's isIBaby and isSharedDev flags. getView inflates or reuses a row, then
	 * lets the family-specific binder show the one control type that row needs. Both constructor
	 * calls pass the activity for both activity and context.
	 */
	public static class DevSetListAdapter extends BaseAdapter {

	    private String[] 	devInfoTitle;
	    private LayoutInflater 	mInflater;
	    private POEDeviceSetActivity mContext;
	    private int[] 			devDrawable;
	    /**
	     * Base row count, overwritten by the init methods. For an owned device, the arrays get one
	     * extra slot for the share row.
	     */
	    private int     		ITEM_COUNT     = 8;
	    final POEDeviceSetActivity activity;

	    public DevSetListAdapter(POEDeviceSetActivity activity, POEDeviceSetActivity context, boolean isSharedDev, String[] versions) {
	        this.activity = activity;
	        this.mContext = context;
	        mInflater = LayoutInflater.from(mContext);

	        initDeviceData();
	    }

	    @Override
	    public int getCount() {

	        // The count is the title array length: 9 for an owned POE device, 8 for a shared one,
	        // 12 for an owned iBaby device and 11 for a shared one.
	        return devInfoTitle.length;
	    }

	    @Override
	    public Object getItem(int position) {

	        return position;
	    }

	    @Override
	    public long getItemId(int position) {

	        return position;
	    }

	    @SuppressLint("ResourceAsColor")
	    @Override
	    public View getView(final int position, View v, ViewGroup parent) {
	        dbg.d("position:" + position);
	        if (v == null) {
	            activity.mHolder = new ViewHolder(activity);
	            v = mInflater.inflate(R.layout.info_item, null);
	            activity.mHolder.slideSwitch    = (SlideSwitch) v.findViewById(R.id.toggleButton);
	            activity.mHolder.btnLeft     = (Button) v.findViewById(R.id.btn_left);
	            activity.mHolder.btnRight    = (Button) v.findViewById(R.id.btn_right);

	            activity.mHolder.imgArrows   = (RelativeLayout) v.findViewById(R.id.imgArrows);
	            activity.mHolder.imgIcon     = (ImageView) v.findViewById(R.id.img_set);
	            activity.mHolder.txtSetTitle = (TextView) v.findViewById(R.id.txt_set_title);
	            activity.mHolder.txtMuisc = (TextView) v.findViewById(R.id.txv_record_time);
	            activity.mHolder.imgspliter = (ImageView) v.findViewById(R.id.img_spliter);
	            activity.mHolder.btnSwitchtoAp  = (Button)v.findViewById(R.id.ibaby_set);
	            activity.mHolder.layoutMain = v.findViewById(R.id.layoutMain);
	            activity.mHolder.btnOK    = (Button) v.findViewById(R.id.btn_ok);
	            activity.mHolder.pnl_select     = v.findViewById(R.id.pnl_select);
	            activity.mHolder.editDevName    = (EditText)v.findViewById(R.id.txv_humidity_tip);
	            activity.mHolder.editLayout     = (FrameLayout)v.findViewById(R.id.editLayout);
	            v.setTag(activity.mHolder);

	        } else {
	            activity.mHolder = (ViewHolder) v.getTag();
	        }
	        // Chooses the binder by device family. Both binders return the view they were given.
	        if (activity.isIBaby) {
	            v = getViewIBaby(position, activity.mHolder, v);
	        } else {
	            v = getViewPOE(position, activity.mHolder, v);
	        }

	        return v;
	    }

	    /**
	     * iBaby row types by position: 1 to 5 are switches, 6 is the stream choice, 7 is the
	     * recording duration, the row titled like index 0 is the name editor, and the rest are
	     * arrow rows that open other screens.
	     */
	    private View getViewIBaby(final int position, final ViewHolder holder, View v) {
	        if (position < this.getCount()) {
	            holder.txtSetTitle.setText(devInfoTitle[position]);
	            holder.imgIcon.setBackgroundResource(devDrawable[position]);
	        }
	        // A divider is shown under the rows whose title equals title 5 or title 8. This
	        // compares text, so it follows the title array rather than the position.
	        if (holder.txtSetTitle.getText().equals(devInfoTitle[5]) ||
	                holder.txtSetTitle.getText().equals(devInfoTitle[8])) {
	            holder.imgspliter.setVisibility(View.VISIBLE);
	        } else {
	            holder.imgspliter.setVisibility(View.GONE);
	        }
	        if ((position > 0 && position < 6)) {
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            holder.layoutMain.setVisibility(View.VISIBLE);
	            holder.imgArrows.setVisibility(View.GONE);

	            holder.pnl_select.setVisibility(View.GONE);
	            holder.editLayout.setVisibility(View.GONE);
	            holder.slideSwitch.setVisibility(View.VISIBLE);
	            // Switches are disabled while the device is offline, so the user cannot send
	            // changes that would not reach it.
	            if (!activity.state)
	                holder.slideSwitch.setEnabled(false);
	            if (position == 1) {
	                holder.slideSwitch.setStatus(allSafety);
	            } else if (position == 2) {
	                holder.slideSwitch.setStatus(noiseDetection);
	            } else if (position == 3) {
	                holder.slideSwitch.setStatus(motionDetection);
	            } else if (position == 4) {
	                holder.slideSwitch.setStatus(loopVideo);
	            } else if (position == 5) {
	                holder.slideSwitch.setStatus(nightVision);
	            }
	            holder.slideSwitch.postInvalidate();
	            // A new listener replaces the old one on every bind and captures this row's
	            // position. It sends the new value to the device through the transmit service. The
	            // static flags change only when the next device-info reply arrives.
	            holder.slideSwitch
	                    .setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
	                        @Override
	                        public void onSwitchChanged(SlideSwitch view, int status) {
	                            // Status 1 means on, and any other status means off.
	                            boolean isEnable = status == 1 ? true : false;
	                            if (position == 1) {
	                                activity.transmitService.setAllSafety(isEnable);
	                            } else if (position == 2) {
	                                activity.transmitService.setNoise(isEnable);
	                            } else if (position == 3) {
	                                activity.transmitService.setMotion(isEnable);
	                            } else if (position == 4) {
	                                activity.transmitService.setLoopVideo(isEnable);
	                            } else if (position == 5) {
	                                activity.transmitService.setNight(isEnable);
	                            }
	                        }
	                    });
	        } else if (position == 6 || position == 7) {
	            //录像时间和码流切换(自定义控件)
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            // Rows 6 and 7 show the two-button panel. Both buttons get the holder as their
	            // tag, because updateButtonGroup and onClick read it from there.
	            holder.layoutMain.setVisibility(View.VISIBLE);
	            holder.imgArrows.setVisibility(View.GONE);

	            holder.pnl_select.setVisibility(View.VISIBLE);
	            holder.editLayout.setVisibility(View.GONE);
	            holder.slideSwitch.setVisibility(View.GONE);
	            if (!activity.state) {
	                holder.btnLeft.setEnabled(false);
	                holder.btnRight.setEnabled(false);
	            }

	            holder.btnLeft.setTag(holder);
	            holder.btnRight.setTag(holder);
	            if (position == 6) {

	                SharedPreferences prefs = activity
	                        .getSharedPreferences("POE_PREFS", MODE_MULTI_PROCESS);
	                // With no saved choice, the default of 1 selects the small-stream button.
	                int HDorSD = prefs.getInt(activity.deviceId, 1);
	                dbg.d("HDorSD:" + HDorSD);
	                if (HDorSD == 0) {
	                    activity.updateButtonGroup(R.id.btn_left, holder.btnLeft);
	                } else {
	                    activity.updateButtonGroup(R.id.btn_right, holder.btnRight);
	                }
	                holder.btnLeft.setText(R.string.str_big_stream);
	                holder.btnRight.setText(R.string.str_small_stream);

	            } else {
	                holder.btnLeft.setText(R.string.str_thirty_senconds);
	                holder.btnRight.setText(R.string.str_one_min);
	                // The left button is selected only for exactly 30 seconds; any other duration
	                // selects the right button.
	                if (recordDuration == 30) {
	                    activity.updateButtonGroup(R.id.btn_left, holder.btnLeft);
	                } else {
	                    activity.updateButtonGroup(R.id.btn_right, holder.btnRight);
	                }
	            }
	        } else if (holder.txtSetTitle.getText().equals(devInfoTitle[0])) {
	            //设置名称(自定义控件EditText)
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            // The name row is matched by its title text instead of its position, and the edit
	            // panel is the only control shown for it.
	            holder.layoutMain.setVisibility(View.VISIBLE);
	            holder.imgArrows.setVisibility(View.GONE);

	            holder.pnl_select.setVisibility(View.GONE);
	            holder.editLayout.setVisibility(View.VISIBLE);
	            holder.slideSwitch.setVisibility(View.GONE);
	            final Button btnOK = holder.btnOK;
	            holder.editDevName.setHint(activity.devName);
	            // A watcher is added on every bind. Typing shows the OK button and stores the text
	            // in newDevName, while clearing the box hides OK and puts the current name back in
	            // newDevName.
	            holder.editDevName.addTextChangedListener(new TextWatcher() {

	                @Override
	                public void onTextChanged(CharSequence s, int start, int before, int count) {

	                }

	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	                }

	                @Override
	                public void afterTextChanged(Editable s) {
	                    if (s != null && s.length() > 0) {
	                        btnOK.setVisibility(View.VISIBLE);
	                        activity.newDevName = "" + s;
	                    } else {
	                        btnOK.setVisibility(View.INVISIBLE);
	                        activity.newDevName = activity.devName;
	                    }

	                }
	            });

	        } else {
	            //设备音乐、设备播放记录和关于设备、删除设备
	            if (position == 8) {
	                // Alarm tone values 1 to 4 each pick a tone label; 0 or any other value leaves
	                // the text view's current text unchanged.
	                if (activity.music == 1) {
	                    holder.txtMuisc.setText(R.string.of_otome);
	                } else if (activity.music == 2) {
	                    holder.txtMuisc.setText(R.string.of_samba);
	                } else if (activity.music == 3) {
	                    holder.txtMuisc.setText(R.string.of_cradle);
	                } else if (activity.music == 4) {
	                    holder.txtMuisc.setText(R.string.of_rock);
	                }
	            } else {
	                // Only row 8 shows the tone label, so every other arrow row hides it.
	                holder.txtMuisc.setVisibility(View.GONE);
	            }
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            holder.layoutMain.setVisibility(View.VISIBLE);

	            holder.pnl_select.setVisibility(View.GONE);
	            holder.editLayout.setVisibility(View.GONE);
	            holder.slideSwitch.setVisibility(View.GONE);
	            holder.imgArrows.setVisibility(View.VISIBLE);
	        }
	        // count is one more than the number of titles. onItemClick compares it with the
	        // clicked position.
	        holder.count = devInfoTitle.length + 1;
	        return v;
	    }

	    /**
	     * Binds rows by the same position rules as getViewIBaby. It indexes the title and icon
	     * arrays up to index 8, so it needs arrays that long, such as the ten rows made by
	     * initBabyApMode.
	     */
	    private View getViewIBabyApMode(final int position, final ViewHolder holder, View v) {
	        if (position < this.getCount()) {
	            holder.txtSetTitle.setText(devInfoTitle[position]);
	            holder.imgIcon.setBackgroundResource(devDrawable[position]);
	        }
	        if (holder.txtSetTitle.getText().equals(devInfoTitle[5]) ||
	                holder.txtSetTitle.getText().equals(devInfoTitle[8])) {
	            holder.imgspliter.setVisibility(View.VISIBLE);
	        } else {
	            holder.imgspliter.setVisibility(View.GONE);
	        }

	        if ((position > 0 && position < 6)) {
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            holder.layoutMain.setVisibility(View.VISIBLE);
	            holder.imgArrows.setVisibility(View.GONE);

	            holder.pnl_select.setVisibility(View.GONE);
	            holder.editLayout.setVisibility(View.GONE);
	            holder.slideSwitch.setVisibility(View.VISIBLE);
	            if (!activity.state)
	                holder.slideSwitch.setEnabled(false);
	            if (position == 1) {
	                holder.slideSwitch.setStatus(allSafety);
	            } else if (position == 2) {
	                holder.slideSwitch.setStatus(noiseDetection);
	            } else if (position == 3) {
	                holder.slideSwitch.setStatus(motionDetection);
	            } else if (position == 4) {
	                holder.slideSwitch.setStatus(loopVideo);
	            } else if (position == 5) {
	                holder.slideSwitch.setStatus(nightVision);
	            }
	            holder.slideSwitch.postInvalidate();
	            holder.slideSwitch
	                    .setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
	                        @Override
	                        public void onSwitchChanged(SlideSwitch view, int status) {
	                            boolean isEnable = status == 1 ? true : false;
	                            if (position == 1) {
	                                activity.transmitService.setAllSafety(isEnable);
	                            } else if (position == 2) {
	                                activity.transmitService.setNoise(isEnable);
	                            } else if (position == 3) {
	                                activity.transmitService.setMotion(isEnable);
	                            } else if (position == 4) {
	                                activity.transmitService.setLoopVideo(isEnable);
	                            } else if (position == 5) {
	                                activity.transmitService.setNight(isEnable);
	                            }
	                        }
	                    });
	        } else if (position == 6 || position == 7) {
	            //录像时间和码流切换(自定义控件)
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            holder.layoutMain.setVisibility(View.VISIBLE);
	            holder.imgArrows.setVisibility(View.GONE);

	            holder.pnl_select.setVisibility(View.VISIBLE);
	            holder.editLayout.setVisibility(View.GONE);
	            holder.slideSwitch.setVisibility(View.GONE);
	            if (!activity.state) {
	                holder.btnLeft.setEnabled(false);
	                holder.btnRight.setEnabled(false);
	            }

	            holder.btnLeft.setTag(holder);
	            holder.btnRight.setTag(holder);
	            if (position == 6) {
	                SharedPreferences prefs = activity.getSharedPreferences("POE_PREFS", MODE_MULTI_PROCESS);
	                int HDorSD = prefs.getInt(activity.deviceId, 1);
	                dbg.d("HDorSD:" + HDorSD);
	                if (HDorSD == 0) {
	                    activity.updateButtonGroup(R.id.btn_left, holder.btnLeft);
	                } else {
	                    activity.updateButtonGroup(R.id.btn_right, holder.btnRight);
	                }
	                holder.btnLeft.setText(R.string.str_big_stream);
	                holder.btnRight.setText(R.string.str_small_stream);

	            } else {
	                holder.btnLeft.setText(R.string.str_thirty_senconds);
	                holder.btnRight.setText(R.string.str_one_min);
	                if (recordDuration == 30) {
	                    activity.updateButtonGroup(R.id.btn_left, holder.btnLeft);
	                } else {
	                    activity.updateButtonGroup(R.id.btn_right, holder.btnRight);
	                }
	            }
	        } else if (holder.txtSetTitle.getText().equals(devInfoTitle[0])) {
	            //设置名称(自定义控件EditText)
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            holder.layoutMain.setVisibility(View.VISIBLE);
	            holder.imgArrows.setVisibility(View.GONE);

	            holder.pnl_select.setVisibility(View.GONE);
	            holder.editLayout.setVisibility(View.VISIBLE);
	            holder.slideSwitch.setVisibility(View.GONE);
	            final Button btnOK = holder.btnOK;
	            holder.editDevName.setHint(activity.devName);
	            holder.editDevName.addTextChangedListener(new TextWatcher() {

	                @Override
	                public void onTextChanged(CharSequence s, int start, int before, int count) {

	                }

	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	                }

	                @Override
	                public void afterTextChanged(Editable s) {
	                    if (s != null && s.length() > 0) {
	                        btnOK.setVisibility(View.VISIBLE);
	                        activity.newDevName = "" + s;
	                    } else {
	                        btnOK.setVisibility(View.INVISIBLE);
	                        activity.newDevName = activity.devName;
	                    }

	                }
	            });

	        } else {
	            //设备音乐、设备播放记录和关于设备、删除设备
	            if (position == 8) {
	                if (activity.music == 1) {
	                    holder.txtMuisc.setText(R.string.of_otome);
	                } else if (activity.music == 2) {
	                    holder.txtMuisc.setText(R.string.of_samba);
	                } else if (activity.music == 3) {
	                    holder.txtMuisc.setText(R.string.of_cradle);
	                } else if (activity.music == 4) {
	                    holder.txtMuisc.setText(R.string.of_rock);
	                }
	            } else {
	                holder.txtMuisc.setVisibility(View.GONE);
	            }
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            holder.layoutMain.setVisibility(View.VISIBLE);

	            holder.pnl_select.setVisibility(View.GONE);
	            holder.editLayout.setVisibility(View.GONE);
	            holder.slideSwitch.setVisibility(View.GONE);
	            holder.imgArrows.setVisibility(View.VISIBLE);
	        }
	        holder.count = devInfoTitle.length + 1;
	        return v;
	    }

	    /**
	     * POE row types by position: 0 is the name editor, 1 is all-safety, 2 is loop video, 3 is
	     * the stream choice, 4 is the recording duration, 5 is WDR, and 6 and above are arrow
	     * rows.
	     */
	    private View getViewPOE(final int position, final ViewHolder holder, View v) {
	        if (position < this.getCount()) {
	            holder.txtSetTitle.setText(devInfoTitle[position]);
	            // Row 5 leaves the icon view's background as it is instead of setting one from the
	            // array.
	            if (position != 5) {
	                holder.imgIcon.setBackgroundResource(devDrawable[position]);
	            }
	        }
	        // A divider is shown under the rows titled like index 0 and index 5.
	        if (holder.txtSetTitle.getText().equals(devInfoTitle[0]) ||
	                holder.txtSetTitle.getText().equals(devInfoTitle[5])) {
	            holder.imgspliter.setVisibility(View.VISIBLE);
	        } else {
	            holder.imgspliter.setVisibility(View.GONE);
	        }
	        if ((1 <= position && position <= 5)) {
	            holder.imgArrows.setVisibility(View.GONE);
	            // Rows 3 and 4 use the two-button panel. It is found on the row view itself, and
	            // both buttons carry the holder so updateButtonGroup can find the sibling button.
	            if (3 <= position && position <= 4) {
	                if (!activity.state) {
	                    holder.btnLeft.setEnabled(false);
	                    holder.btnRight.setEnabled(false);
	                }
	                v.findViewById(R.id.pnl_select).setVisibility(View.VISIBLE);
	                holder.btnLeft.setTag(holder);
	                holder.btnRight.setTag(holder);
	                // The stream row restores the choice saved in POE_PREFS; with nothing saved,
	                // the default of 1 selects small stream.
	                if (position == 3) {
	                    SharedPreferences prefs = activity
	                            .getSharedPreferences("POE_PREFS",
	                                    MODE_MULTI_PROCESS);
	                    int HDorSD = prefs.getInt(activity.deviceId, 1);
	                    dbg.d("HDorSD:" + HDorSD);
	                    if (HDorSD == 0) {
	                        activity.updateButtonGroup(R.id.btn_left,
	                                holder.btnLeft);
	                    } else {
	                        activity.updateButtonGroup(R.id.btn_right,
	                                holder.btnRight);
	                    }
	                    holder.btnLeft.setText(R.string.str_big_stream);
	                    holder.btnRight.setText(R.string.str_small_stream);

	                } else {
	                    holder.btnLeft.setText(R.string.str_thirty_senconds);
	                    holder.btnRight.setText(R.string.str_one_min);
	                    if (recordDuration == 30) {
	                        activity.updateButtonGroup(R.id.btn_left,
	                                holder.btnLeft);
	                    } else {
	                        activity.updateButtonGroup(R.id.btn_right,
	                                holder.btnRight);
	                    }
	                }

	            } else if (position == 1 || position == 2 || position == 5) {

	                // Switch rows 1, 2 and 5 show the all-safety, loop-video and WDR flags. They
	                // are disabled while the device is offline.
	                if (!activity.state)
	                    holder.slideSwitch.setEnabled(false);
	                holder.slideSwitch.setVisibility(View.VISIBLE);
	                if (position == 1) {
	                    dbg.d("position:" + position + ",  allSafety:"
	                            + allSafety);
	                    holder.slideSwitch.setStatus(allSafety);
	                } else if (position == 2) {
	                    dbg.d("position:" + position + ",  loopVideo:"
	                            + loopVideo);
	                    holder.slideSwitch.setStatus(loopVideo);
	                } else if (position == 5) {
	                    dbg.d("position:" + position + ",  WDR:" + WDR);
	                    holder.slideSwitch.setStatus(WDR);
	                }
	                holder.slideSwitch.postInvalidate();
	                // The listener is replaced on each bind and sends the toggled value for the
	                // row's own setting. On this device family, row 2 maps to loop video and row 5
	                // to WDR.
	                holder.slideSwitch
	                        .setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
	                            @Override
	                            public void onSwitchChanged(SlideSwitch view,
	                                                        int status) {
	                                // Status 1 means on, and any other status means off.
	                                boolean isEnable = status == 1 ? true
	                                        : false;
	                                dbg.d("status:" + status + "  isEnable:"
	                                        + isEnable + "  sPos:" + position);
	                                if (position == 1) {
	                                    activity.transmitService.setAllSafety(isEnable);
	                                } else if (position == 2) {
	                                    activity.transmitService.setLoopVideo(isEnable);
	                                } else if (position == 5) {
	                                    activity.transmitService.setWDR(isEnable);
	                                }
	                            }
	                        });

	            }
	        } else if (position == 0) {
	        	// The name row shows the edit box with the current name as its hint. Its watcher
	        	// keeps newDevName in step with the text, as in the iBaby binder.
	        	final Button btnOK = holder.btnOK;
	            holder.editLayout.setVisibility(View.VISIBLE);
	            holder.editDevName.setHint(activity.devName);
	            holder.imgArrows.setVisibility(View.GONE);
	            holder.editDevName.addTextChangedListener(new TextWatcher() {

	                @Override
	                public void onTextChanged(CharSequence s, int start, int before, int count) {

	                }

	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	                }

	                @Override
	                public void afterTextChanged(Editable s) {
	                    if (s != null && s.length() > 0) {
	                        btnOK.setVisibility(View.VISIBLE);
	                        activity.newDevName = "" + s;
	                    } else {
	                        btnOK.setVisibility(View.INVISIBLE);
	                        activity.newDevName = activity.devName;
	                    }

	                }
	            });
	        } else{
	            // Arrow rows hide the other controls and the tone label and show only the arrow.
	            holder.btnSwitchtoAp.setVisibility(View.GONE);
	            holder.layoutMain.setVisibility(View.VISIBLE);

	            holder.pnl_select.setVisibility(View.GONE);
	            holder.editLayout.setVisibility(View.GONE);
	            holder.slideSwitch.setVisibility(View.GONE);
	            holder.imgArrows.setVisibility(View.VISIBLE);
	            holder.txtMuisc.setVisibility(View.GONE);
	        }
	        // As in the iBaby binder, count is set to the number of titles plus one for the click
	        // handlers.
	        holder.count = devInfoTitle.length + 1;
	        return v;
	    }

	    /**
	     * Ten rows with no name row and no share row. The titles and icons are parallel arrays, so
	     * index n of each describes the same row.
	     */
	    private void initBabyApMode() {
	        ITEM_COUNT = 10;
	        devInfoTitle = new String[ITEM_COUNT];
	        devInfoTitle[0] = activity.getString(R.string.main_set_title_01);
	        devInfoTitle[1] = activity.getString(R.string.main_set_title_02);
	        devInfoTitle[2] = activity.getString(R.string.main_set_title_03);
	        devInfoTitle[3] = activity.getString(R.string.main_set_title_04);
	        devInfoTitle[4] = activity.getString(R.string.main_set_title_05);
	        devInfoTitle[5] = activity.getString(R.string.main_set_title_06);
	        devInfoTitle[6] = activity.getString(R.string.main_set_title_07);
	        devInfoTitle[7] = activity.getString(R.string.main_set_title_08);
	        devInfoTitle[8] = activity.getString(R.string.main_set_title_09);
	        devInfoTitle[9] = activity.getString(R.string.main_set_title_10);

	        devDrawable = new int[ITEM_COUNT];
	        devDrawable[0] = R.drawable.main_set_safe;
	        devDrawable[1] = R.drawable.main_set_noise;
	        devDrawable[2] = R.drawable.main_set_movedetect;
	        devDrawable[3] = R.drawable.main_set_shangxia;
	        devDrawable[4] = R.drawable.main_set_night;
	        devDrawable[5] = R.drawable.main_set_stream;
	        devDrawable[6] = R.drawable.main_set_time;
	        devDrawable[7] = R.drawable.main_set_music;
	        devDrawable[8] = R.drawable.main_set_video;
	        devDrawable[9] = R.drawable.main_set_about;
	    }

	    /**
	     * For an owned device there are 9 rows: name, all-safety, loop video, stream, duration,
	     * WDR, sound, share and about. For a shared device the arrays hold 8, and about overwrites
	     * index 7, replacing the share row.
	     */
	    private void initPOE() {
	        ITEM_COUNT = 8;
	        // The arrays get one extra slot for an owned device, so its about row lands at index
	        // 8.
	        devInfoTitle = activity.isSharedDev ? new String[ITEM_COUNT]
	                : new String[ITEM_COUNT + 1];
	        devInfoTitle[0] = activity.getString(R.string.main_devName);
	        devInfoTitle[1] = activity.getString(R.string.main_set_title_01);
	        devInfoTitle[2] = activity.getString(R.string.main_set_title_04);
	        devInfoTitle[3] = activity.getString(R.string.main_set_title_06);
	        devInfoTitle[4] = activity.getString(R.string.main_set_title_07);
	        devInfoTitle[5] = activity.getString(R.string.main_set_title_WDR);
	        devInfoTitle[6] = activity.getString(R.string.main_set_title_sound);
	        devInfoTitle[7] = activity.getString(R.string.main_set_title_share);
	        if (activity.isSharedDev) {
	            devInfoTitle[7] = activity.getString(R.string.main_set_title_10);
	        } else {
	            devInfoTitle[8] = activity.getString(R.string.main_set_title_10);
	        }

	        devDrawable = activity.isSharedDev ? new int[ITEM_COUNT]
	                : new int[ITEM_COUNT + 1];
	        devDrawable[0] = R.drawable.main_camare_set;
	        devDrawable[1] = R.drawable.main_set_safe;
	        devDrawable[2] = R.drawable.main_set_shangxia;
	        devDrawable[3] = R.drawable.main_set_stream;
	        devDrawable[4] = R.drawable.main_set_time;
	        devDrawable[5] = R.drawable.main_set_music;
	        devDrawable[6] = R.drawable.main_set_music;
	        devDrawable[7] = R.drawable.main_set_sound;
	        if (activity.isSharedDev) {
	            devDrawable[7] = R.drawable.main_set_about;
	        } else {
	            devDrawable[8] = R.drawable.main_set_about;
	        }
	    }

	    /**
	     * An owned device gets 12 rows, with share at 9, then the title_09 row and about at 10 and
	     * 11. A shared device gets 11 rows, where index 9 is overwritten with the title_09 row and
	     * about sits at 10.
	     */
	    private void initiBaby() {
	        ITEM_COUNT = 11;
	        devInfoTitle = activity.isSharedDev ? new String[ITEM_COUNT]
	                : new String[ITEM_COUNT + 1];
	        devInfoTitle[0] = activity.getString(R.string.main_devName);
	        devInfoTitle[1] = activity.getString(R.string.main_set_title_01);
	        devInfoTitle[2] = activity.getString(R.string.main_set_title_02);
	        devInfoTitle[3] = activity.getString(R.string.main_set_title_03);
	        devInfoTitle[4] = activity.getString(R.string.main_set_title_04);
	        devInfoTitle[5] = activity.getString(R.string.main_set_title_05);
	        devInfoTitle[6] = activity.getString(R.string.main_set_title_06);
	        devInfoTitle[7] = activity.getString(R.string.main_set_title_07);
	        devInfoTitle[8] = activity.getString(R.string.main_set_title_08);
	        devInfoTitle[9] = activity.getString(R.string.main_set_title_share);
	        // These indexes must match the positions handled in onItemClickIBaby.
	        if (activity.isSharedDev) {
	            devInfoTitle[9] = activity.getString(R.string.main_set_title_09);
	            devInfoTitle[10] = activity.getString(R.string.main_set_title_10);
	        } else {
	            devInfoTitle[10] = activity.getString(R.string.main_set_title_09);
	            devInfoTitle[11] = activity.getString(R.string.main_set_title_10);
	        }

	        devDrawable = activity.isSharedDev ? new int[ITEM_COUNT]
	                : new int[ITEM_COUNT + 1];
	        devDrawable[0] = R.drawable.main_camare_set;
	        devDrawable[1] = R.drawable.main_set_safe;
	        devDrawable[2] = R.drawable.main_set_noise;
	        devDrawable[3] = R.drawable.main_set_movedetect;
	        devDrawable[4] = R.drawable.main_set_shangxia;
	        devDrawable[5] = R.drawable.main_set_night;
	        devDrawable[6] = R.drawable.main_set_stream;
	        devDrawable[7] = R.drawable.main_set_time;
	        devDrawable[8] = R.drawable.main_set_music;
	        devDrawable[9] = R.drawable.main_set_sound;
	        if (activity.isSharedDev) {
	            devDrawable[9] = R.drawable.main_set_video;
	            devDrawable[10] = R.drawable.main_set_about;

	        } else {
	            devDrawable[10] = R.drawable.main_set_video;
	            devDrawable[11] = R.drawable.main_set_about;

	        }

	    }

	    /**
	     * Reads the activity's family and sharing flags, so onCreate sets both before it builds
	     * the adapter.
	     */
	    protected void initDeviceData() {
	        if (activity.isIBaby) {
	            initiBaby();
	        } else {
	            initPOE();
	        }

	    }

	    /**
	     * Rows 1 to 5 carry their own switch or buttons and are not clickable as items; every
	     * other POE row is.
	     */
	    private boolean isEnablePOE(int position) {
	        return !(position == 1 || position == 2 || position == 3 || position == 4 || position == 5);
	    }

	    /**
	     * On iBaby devices only rows 8 and above are clickable; the controls and the name row
	     * below them are not.
	     */
	    private boolean isEnableIBaby(int position) {
	        return position > 7;
	    }

	    /**
	     * For the hotspot row layout, rows 7 and above are clickable.
	     */
	    private boolean isEnableIBabyApMode(int position) {
	        return position > 6;
	    }

	    /**
	     * When the device is offline, no row is clickable. Otherwise the family's rule decides.
	     */
	    @Override
	    public boolean isEnabled(int position) {
	        if (!activity.state)
	            return false;
	        else {


	            if (activity.isIBaby) {
	                return isEnableIBaby(position);
	            } else {
	                return isEnablePOE(position);
	            }
	        }
	    }
	}

	/**
	 * Refresh worker started by onRefresh. It sends a device-info request on a background thread
	 * and then waits two seconds. The reply reaches the screen through transmitEvent, not through
	 * this task's result. The task holds a strong reference to the activity while it runs.
	 */
	static class GetDataTask extends AsyncTask<Void, Void, Void> {

	    final POEDeviceSetActivity activity;

	    GetDataTask(POEDeviceSetActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        dbg.w("refresh data... loading");
	        // Without a transmit service, no request is sent and the task only waits.
	        if (activity.transmitService != null) {
	            activity.transmitService.getDevInfo();
	        }
	        try {
	            // The two-second wait only keeps the task running. An interruption is printed and
	            // the task ends early.
	            Thread.sleep(2000);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        // Only logs; closing the refresh header is left to the transmit reply or timeout
	        // handlers.
	        dbg.w("still loading data.");
	        super.onPostExecute(result);
	    }

	    @Override
	    protected void onPreExecute() {
	        dbg.w("before loading data");
	        // Hides the empty view before the request goes out.
	        if (activity.mProgressView != null) {
	            activity.mProgressView.setVisibility(View.GONE);
	        }
	        super.onPreExecute();
	    }
	}

	/**
	 * Child views of one settings row, looked up once when the row is inflated and kept as the row
	 * view's tag. The binders show or hide these views to turn a recycled row into any row type.
	 */
	public static final class ViewHolder {

	    public Button btnLeft;
	    public Button btnRight;
	    public RelativeLayout imgArrows;
	    public ImageView imgIcon;
	    public TextView txtSetTitle;
	    public TextView txtMuisc;
	    public ImageView imgspliter;

	    /**
	     * Number of titles plus one, written on every bind and read by the item-click handlers.
	     */
	    public int count;
	    public SlideSwitch slideSwitch;
	    public Spinner spinner;
	    public MySwitch switchNotify;
	    public Button btnOK;
	    public View pnl_select;
	    public EditText editDevName;
	    public FrameLayout editLayout;
	    public Button btnSwitchtoAp;
	    public View layoutMain;

	    final POEDeviceSetActivity activity;

	    public ViewHolder(POEDeviceSetActivity activity) {
	        this.activity = activity;
	    }
	}
}
