/*
 * Base screen for one camera's settings. It reads the camera from the launching intent, shows its
 * options in a pull-to-refresh grid through DeviceInfoAdapter, and lets the user rename or unbind
 * the camera. Device state comes from TransmitStreamService as transmit events, and account
 * operations report back from GVAPService as Gvap events. Both are turned into handler messages
 * and handled in handleUiMessage, which updates the grid, dialogs and toasts or opens other
 * screens. Row content comes from the OnAdapterCallback methods left to subclasses. initCameraMode
 * must run before initCameraInfo, and listeners are attached in onResume and removed in onPause
 * and onStop.
 */
package com.zaldefen.ulife.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.gvap.GVAPService;
import com.zaldefen.ulife.gvap.GvapAction;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.gvap.GvapEvent.GvapEventListener;
import com.zaldefen.ulife.gvap.GvapPackage;
import com.zaldefen.ulife.media.SSPPackage;
import com.zaldefen.ulife.media.TransmitCommand;
import com.zaldefen.ulife.media.TransmitEvent;
import com.zaldefen.ulife.media.TransmitStreamService;
import com.zaldefen.ulife.media.TransmitStreamService.ConnectSuccessListener;
import com.zaldefen.ulife.media.TransmitStreamService.TransmitEventListener;
import com.zaldefen.utils.WiFiUtils;
import com.zaldefen.widget.PullToRefreshBase.OnRefreshListener;
import com.zaldefen.widget.PullToRefreshGridView;

public abstract class DeviceInfoConfigBaseActivity extends
		BaseTitleBarActivity implements View.OnClickListener,
		GvapEventListener, ConnectSuccessListener,
		TransmitEventListener, OnAdapterCallback,
		OnRefreshListener<GridView> {

	protected AppData appData;

	TransmitStreamService transmitService;

	protected String devName;
	protected String newDevName;
	protected String deviceId;
	protected String szURL;
	protected String version;
	protected boolean isSharedDev = false;

	/**
	 * Set in initCameraMode from the current Wi-Fi SSID and read by initCameraInfo to pick
	 * mCamType.
	 */
	protected boolean isApMode = false;
	protected boolean mIsCamOnline;

	protected WifiManager wifi;

	/**
	 * Holds one of the CAMTYPE_ constants: the serial prefix picks the family, and isApMode picks
	 * the odd (AP) or the even (IPC) value of that family.
	 */
	protected int mCamType = 0;
	protected static final int CAMTYPE_OTHER_IPC 	= 0;
	protected static final int CAMTYPE_OTHER_AP 	= 1;
	protected static final int CAMTYPE_POE_IPC 		= 2;
	protected static final int CAMTYPE_POE_AP 			= 3;
	protected static final int CAMTYPE_IDVR_IPC 	= 4;
	protected static final int CAMTYPE_IDVR_AP 		= 5;
	protected static final int CAMTYPE_IBABY_IPC 	= 6;
	protected static final int CAMTYPE_IBABY_AP 		= 7;
	/**
	 * These are used as msg.what codes in handleUiMessage. Derived values: LIST_ITEM_03 to
	 * LIST_ITEM_05 are 8, 9 and 10, and MSG_SHARED_USERS through MSG_CHANGE_PASSWORD_TIMEOUT are
	 * 11 to 17.
	 */
	protected static final int LIST_ITEM_01 = 7;
	protected static final int LIST_ITEM_03 = LIST_ITEM_01+1;
	protected static final int LIST_ITEM_04 = LIST_ITEM_03+1;
	protected static final int LIST_ITEM_05 = LIST_ITEM_04+1;
	/**
	 * UPDATE_DEVINFO_* are 4, 5 and 6, and DELETE_* are 0 and 1, so none of them overlap the 7 to
	 * 17 range.
	 */
	protected static final int UPDATE_DEVINFO_SUCCESS 			= 4;
	protected static final int UPDATE_DEVINFO_TIMEOUT 			= UPDATE_DEVINFO_SUCCESS+1;
	protected static final int UPDATE_DEVINFO_FAILED 			= UPDATE_DEVINFO_TIMEOUT+1;
	protected static final int DELETE_SUCCESS 					= 0;
	protected static final int DELETE_FAIL 							= DELETE_SUCCESS+1;
	protected static final int MSG_SHARED_USERS 					= LIST_ITEM_05+1;
	protected static final int TRANSMIT_EVENT 						= LIST_ITEM_05+2;
	protected static final int MSG_DEV_ABOUT 						= LIST_ITEM_05+3;
	protected static final int TRANSMIT_TIME_OUT 				= LIST_ITEM_05+4;
	protected static final int MSG_CHANGE_PASSWORD_SUCCESS 	= LIST_ITEM_05+5;
	protected static final int MSG_CHANGE_PASSWORD_FAILED 	= LIST_ITEM_05+6;
	protected static final int MSG_CHANGE_PASSWORD_TIMEOUT 	= LIST_ITEM_05+7;
	private Dialog dialog;
	private Button btnConfirm;
	private Button btnCancel;
	/**
	 * Progress dialog shown by changeDevName and unbindDevice and cancelled by the
	 * UPDATE_DEVINFO_* handlers.
	 */
	private ProgressDialog mDialog;
	
	/**
	 * Hidden once device info arrives or the refresh fallback runs, and shown again on a
	 * device-info timeout.
	 */
	View mPnlCover;

	private View mPnlDeviceName;
	
	private DeviceInfoAdapter mAdapter;
 
	View mProgressView;
	PullToRefreshGridView setGrid;

	/**
	 * Default values, replaced by each successful device-info acknowledgement in transmitEventACK.
	 */
	boolean enableOneKeySecure = true;
	boolean enableCycliingRecording = true;
	boolean enableWDR = false;
	boolean enableNoiseDetection = true;
	boolean enableMotionDetection = true;
	boolean nightVision = true;
	private int recordDuration = 30;
	private int music = 0;

	/**
	 * Expects intent extras with a non-null id. The prefix tests run in order, so a serial that
	 * matches POE is treated as POE even if it also matches a later family.
	 */
	private void initCameraInfo() {
		Bundle extras = this.getIntent().getExtras();
		isSharedDev = extras.getBoolean("is_shared");
		dbg.d("is_shared:" + isSharedDev);
		deviceId = extras.getString("id");
		devName = extras.getString("devName");
		szURL = extras.getString("url");
		version = extras.getString("version");
		mIsCamOnline = extras.getBoolean("state");
		boolean bIsPoe = deviceId.startsWith(DevListItem.SERIAL_HEAD_POE2)
				|| deviceId.startsWith(DevListItem.SERIAL_HEAD_POE);
		boolean bIsIdvr = deviceId.startsWith(DevListItem.SERIAL_HEAD_IDVR);
		boolean bIsIbaby = deviceId.startsWith(DevListItem.SERIAL_HEAD_IBABY)
				|| deviceId.startsWith("7");
		if (bIsPoe) {
			mCamType = (isApMode ? CAMTYPE_POE_AP : CAMTYPE_POE_IPC);
		} else if (bIsIdvr) {
			mCamType = (isApMode ? CAMTYPE_IDVR_AP : CAMTYPE_IDVR_IPC);
		} else if (bIsIbaby) {
			mCamType = (isApMode ? CAMTYPE_IBABY_AP : CAMTYPE_IBABY_IPC);
		} else {
			mCamType = (isApMode ? CAMTYPE_OTHER_AP : CAMTYPE_OTHER_IPC);
		}
	}

	private void initCameraMode() {
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String ssid = "";
		if (wifi.isWifiEnabled() && wifi.getConnectionInfo() != null
				&& !TextUtils.isEmpty(wifi.getConnectionInfo().getSSID())) {
			ssid = WiFiUtils.removeDoubleQuotes(wifi.getConnectionInfo()
					.getSSID());
		}
		// AP mode only when the SSID starts with idvr and is 20 characters long, or starts with
		// ibaby and is 21 characters long. For example, idvr followed by 16 more characters
		// matches, while a 19-character idvr SSID does not. Wi-Fi off or an empty SSID leaves it
		// false.
		isApMode = TextUtils.isEmpty(ssid) ? false
				: ((ssid.startsWith("idvr") && ssid.length() == 20)
						|| (ssid.startsWith("ibaby") && ssid.length() == 21));
		// appData is first set here, so onCreate depends on this method having run before it uses
		// appData.
		appData = ((AppData) this.getApplication());
	}

	private void onOperationFailed(GvapCommand commandID, GvapPackage attach) {
		int retcode;
		// commandID is checked first; attach is read only on the non-null branch.
		if (commandID == null) {
			dbg.e("onOperationFalse cmd == null");
		} else {
			retcode = attach.getStatusCode();
			dbg.e("onOperationFailed GvapCommand:" + commandID);
			dbg.e("onOperationFailed retcode:" + retcode);
			switch (commandID) {
			case CMD_UPDATE_DEVINFO:
				// Only status 407 on a device-info update reaches the UI; other codes and commands
				// are only logged.
				switch (retcode) {
				// retcode是407表示修改失败
				case 407:
					sendEmptyMessage(UPDATE_DEVINFO_FAILED);
					break;
				}
				break;
			case CMD_REGISTER:
				switch (retcode) {
				}
				break;
			}
		}

	}

	private void onOperationSuccess(GvapCommand commandID, GvapPackage attach,
			GvapPackage request) {
		// Bind and unbind successes both post DELETE_SUCCESS; each of the listed read and update
		// commands posts UPDATE_DEVINFO_SUCCESS.
		switch (commandID) {
		case CMD_BIND:
		case CMD_UNBIND:
			sendEmptyMessage(DELETE_SUCCESS);
			break;
		case CMD_LOGIN:
		case CMD_GET_VERSIONS:
		case CMD_GET_DEVINFO:
		case CMD_GET_DEVLIST:
		case CMD_GET_PUBLIST:
		case CMD_GET_USRINFO:
		case CMD_GET_DEVSTATUS:
		case CMD_UPDATE_USERINFO:
		case CMD_UPDATE_DEVINFO:
			sendEmptyMessage(UPDATE_DEVINFO_SUCCESS);
			break;
		}
	}

	private void transmitEventACK(SSPPackage sspp) {
		int nCmd = sspp.getTransmitCmdCode();
		// Acts only on a device-info acknowledgement whose Ret is 1. Anything else is ignored, so
		// the refresh then ends through the 8-second fallback in onRefresh.
		if (nCmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_ACK.CODE) {
			if (sspp.getIntegerParam("Ret") == 1) {
				dbg.d("WDR:" + sspp.getIntegerParam("WDR") + "    nCmd:" + nCmd
						+ "   Ret:" + sspp.getIntegerParam("Ret")
						+ "  AllSafety:" + sspp.getIntegerParam("AllSafety")
						+ " LoopVideo:" + sspp.getIntegerParam("LoopVideo")
						+ " RecordDuration:"
						+ sspp.getIntegerParam("RecordDuration"));

				// Each flag is true only when its value is 1; Alarmtone and RecordDuration are
				// kept as raw integers.
				enableOneKeySecure = (sspp.getIntegerParam("AllSafety") == 1);
				enableCycliingRecording = (sspp.getIntegerParam("LoopVideo") == 1);
				enableWDR = (sspp.getIntegerParam("WDR") == 1);
				enableNoiseDetection = (sspp.getIntegerParam("Noise") == 1);
				enableMotionDetection = (sspp.getIntegerParam("Motion") == 1);
				nightVision = (sspp.getIntegerParam("Night") == 1);
				music = sspp.getIntegerParam("Alarmtone");

				dbg.d("allSafety:" + enableOneKeySecure + "   loopVideo:"
						+ enableCycliingRecording + "  WDR:" + enableWDR);

				recordDuration = sspp.getIntegerParam("RecordDuration");
				doUpdateList();
				setGrid.getRefreshableView().postInvalidate();

				String label = getString(R.string.pull_to_refresh_latest_update_label);
				setGrid.setHeardText(label);

				// Ends the pull-to-refresh and hides the cover 500 ms after the list is updated;
				// the fallback in onRefresh may later run the same steps again.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						setGrid.onRefreshComplete();
						mPnlCover.setVisibility(View.GONE);
					}
				}, 500);
			}
		}
	}

	public void backMainActivity() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * Removes and re-adds this activity as a listener around restartRegServer, then sends
	 * newDevName, which must already be set. The result comes back through onGvapEvent as
	 * UPDATE_DEVINFO_SUCCESS, _FAILED or _TIMEOUT, and each of these closes the cancelable dialog.
	 */
	public void changeDevName() {
		GVAPService gvapService = appData.getGVAPService();
		gvapService.removeGvapEventListener(this);
		gvapService.restartRegServer();
		gvapService.addGvapEventListener(this);
		AccountInfo accountInfo = appData.getAccountInfo();
		gvapService.changeDevName(deviceId, newDevName, accountInfo);
		mDialog = ProgressDialog.show(this, "", "");
		mDialog.setCancelable(true);
	}

	@Override
	public void connectSuccess() {
		// Requests device info again once the transmit connection is up; the answer arrives
		// through transmitEvent.
		transmitService.getDevInfo();
	}

	protected void doUpdateList() {
		mAdapter.notifyDataSetChanged();
	}

	private void transmitEventTimeOut(SSPPackage sspp) {
		// A timeout is matched by the acknowledgement it was waiting for, not by the timeout code
		// itself.
		if (sspp.getAckCommand() == TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_ACK.CODE) {
			dbg.d("超时包");
			String label = getString(R.string.operation_fail_text);
			setGrid.setHeardText(label);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setGrid.getRefreshableView().postInvalidate();
					setGrid.onRefreshComplete();
					// Unlike the success path, this path makes the cover visible.
					mPnlCover.setVisibility(View.VISIBLE);
				}
			}, 500);
			toast(R.string.net_err);
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {

		case DELETE_SUCCESS:
			// Clears the cached device list and asks for a fresh one, then broadcasts a request to
			// close the player and leaves the screen.
			appData.getAccountInfo().getDevList().clear();
			appData.getGVAPService().getDeviceList();
			sendBroadcast(new Intent("com.zaldefen.player.ACTION.close_player"));
			finish();
			break;

		case DELETE_FAIL:
			toast(R.string.live_delete_failed);
			break;

		case UPDATE_DEVINFO_SUCCESS:
			// The success toast appears only after changeDevName or unbindDevice has shown a
			// dialog, so success events from commands started elsewhere stay silent.
			if (mDialog != null) {
				mDialog.cancel();
				toastLong(R.string.update_devinfo_success);
			}
			break;

		case UPDATE_DEVINFO_TIMEOUT:
			if (mDialog != null) {
				mDialog.cancel();
			}
			toastLong(R.string.net_err);
			break;

		case UPDATE_DEVINFO_FAILED:
			if (mDialog != null) {
				mDialog.cancel();
			}
			toastLong(R.string.update_devname_failed_should_not_null);
			break;

		case MSG_CHANGE_PASSWORD_SUCCESS:
			toast(R.string.change_camera_password_success);
			break;

		case MSG_SHARED_USERS: {
			dbg.e("show dev shared users activity: " + deviceId);
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), DevSharedUsersActivity.class);
			intent.putExtra("is_shared", isSharedDev);
			intent.putExtra("device-id", deviceId);
			startActivity(intent);
		}
			break;

		case TRANSMIT_EVENT: {
			// obj is the SSPPackage that transmitEvent attached.
			SSPPackage sspp = (SSPPackage) msg.obj;
			transmitEventACK(sspp);
		}
			break;

		case LIST_ITEM_05: {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), RecordSoundActivity.class);
			intent.putExtra("device-id", deviceId);
			startActivity(intent);
		}
			break;

		case TRANSMIT_TIME_OUT: {
			SSPPackage sspp = (SSPPackage) msg.obj;
			transmitEventTimeOut(sspp);
		}
			break;

		case MSG_DEV_ABOUT: {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), DevAboutActivity.class);
			intent.putExtra("device-id", deviceId);
			intent.putExtra("version", version);
			intent.putExtra("devName", devName);
			startActivity(intent);
		}
			break;
		}
	}

	protected void hidePanelChangeDeviceName() {
		mPnlDeviceName.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, backMainActivity finishes the screen with a slide
		// animation.
		backMainActivity();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case 2131361872:
			changeDevName();
			break;
		// The unbind confirm and cancel buttons belong to the dialog built in showDialog.
		case R.id.btn_unbind_device:
			unbindDevice();
			break;
		case R.id.btn_unbind_cancel:
			dialog.cancel();
			break;
		case R.id.change_name_btn:
			// The rename button hides itself before sending the rename.
			v.setVisibility(View.INVISIBLE);
			changeDevName();
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_shared_users:
			showDialog();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initCameraMode must come first, because it sets isApMode and appData, which
		// initCameraInfo and the code below use.
		initCameraMode();
		initCameraInfo();
		setContentView(R.layout.devicesetview);
		((RelativeLayout) findViewById(R.id.content_view)).addView(barView);
		txtTitle.setText(R.string.my_camera_titlebar_settings);
		mPnlDeviceName = findViewById(R.id.pnl_change_device_name);
		mPnlCover = findViewById(R.id.pnl_cover);
		// The adapter's online flag comes from the intent's state here and stays fixed for this
		// adapter.
		mAdapter = new DeviceInfoAdapter(this, this, mIsCamOnline);

		setGrid = (PullToRefreshGridView) findViewById(R.id.devicesetting_grid);
		setGrid.getRefreshableView().setAdapter(mAdapter);
		setGrid.setOnRefreshListener(this);
		// The adapter is also the click listener, which routes clicks to the OnAdapterCallback
		// methods.
		setGrid.getRefreshableView().setOnItemClickListener(mAdapter);

		mProgressView = findViewById(android.R.id.empty);
		Button btnShow = (Button) findViewById(R.id.btn_shared_users);
		// Shared cameras and AP-mode connections hide the shared-users button, and with it the
		// path to the unbind dialog.
		if (isSharedDev || isApMode) {
			setGrid.setBottom(1);
			btnShow.setVisibility(View.GONE);
		}

		// The service may be absent here; onResume looks it up again.
		transmitService = appData.getTransmitStreamService();
		if (transmitService != null) {
			transmitService.setConnectListener(this);
			transmitService.setTransmitEnventListener(this);
			transmitService.getDevInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onGvapEvent(GvapEvent event) {
		dbg.d("event:" + event);
		// CONNECTION_RESET and CONNECT_TIMEOUT are handled as operation timeouts; connect and
		// network failures matter only for unbind.
		switch (event.getAction()) {
		case OPERATION_SUCCESS:
			onOperationSuccess(event.getCommandID(), event.attach(),
					event.getRequest());

			break;

		case OPERATION_TIMEOUT:
			onOperationTimeout(event.getCommandID(), event.attach());
			break;
		case OPERATION_FAILED:
			onOperationFailed(event.getCommandID(), event.attach());
			break;
		case CONNECTION_RESET:
		case CONNECT_TIMEOUT:
			onOperationTimeout(event.getCommandID(), event.attach());
			break;

		case CONNECT_FAILED:
		case NETWORK_ERROR:
			if (event.getCommandID() == GvapCommand.CMD_UNBIND) {
				sendEmptyMessage(DELETE_FAIL);
			}
			break;
		default:
			break;
		}
	}

	public void onOperationTimeout(GvapCommand commandID, GvapPackage attach) {

		if (commandID == null) {
			dbg.e("onOperationTimeout cmd == null");
		} else {
			dbg.e("onOperationTimeout  cmd == " + commandID);
			// Only device-info updates report a timeout to the UI; other commands are only logged.
			switch (commandID) {
			case CMD_UPDATE_DEVINFO:
				sendEmptyMessage(UPDATE_DEVINFO_TIMEOUT);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		appData.rmGvapEventListener(this);
		if (transmitService != null) {
			transmitService.removeTransmitEnventListener(this);
		}
	}

	@Override
	public void onRefresh() {
		if (mAdapter == null) {
			setGrid.getRefreshableView().setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
			setGrid.postInvalidate();
			setGrid.getRefreshableView().postInvalidate();
		}

		// Shows the refresh indicator even when called from onResume rather than from a pull, then
		// starts GetDataTask to request device info.
		if (!setGrid.isRefreshing()) {
			setGrid.setRefreshing();
		}
		new GetDataTask(this).execute();

		// Fallback when no acknowledgement arrives: after 8 seconds the refresh ends and the cover
		// is hidden anyway.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setGrid.getRefreshableView().postInvalidate();
				setGrid.onRefreshComplete();
				mPnlCover.setVisibility(View.GONE);
			}
		}, 8000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered under the concrete subclass's simple name.
		appData.addGvapEventListener(this.getClass().getSimpleName(), this);
		if (transmitService == null) {
			transmitService = appData.getTransmitStreamService();
		}
		if (transmitService != null) {
			transmitService.setConnectListener(this);
			transmitService.setTransmitEnventListener(this);
		}
		// Every resume triggers a refresh, so returning from a child screen reloads device info.
		onRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		appData.getGVAPService().removeGvapEventListener(this);
	}

	public void showDialog() {
		View wind = getLayoutInflater()
				.inflate(R.layout.active_main_show_pop, null);
		// Both buttons send their clicks to onClick: confirm leads to unbindDevice, and cancel
		// closes the dialog.
		btnConfirm = (Button) wind.findViewById(R.id.btn_unbind_device);
		btnCancel = (Button) wind.findViewById(R.id.btn_unbind_cancel);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		dialog = new Dialog(this, R.style.dialog);

		// A minimum width equal to the display width, together with MATCH_PARENT, makes the dialog
		// span the screen.
		wind.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());

		dialog.setContentView(wind, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog1);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = getWindowManager().getDefaultDisplay().getHeight();

		dialog.onWindowAttributesChanged(lp);
		dialog.show();

	}

	protected void showPanelChangeDeviceName() {
		mPnlDeviceName.setVisibility(View.VISIBLE);
	}

	@Override
	public void transmitEvent(TransmitEvent event) {
		dbg.d("event:" + event);

		SSPPackage attach = event.getAttach();

		int commandID = event.getCommand().CODE;
		if (commandID == TransmitCommand.CMD_TIME_OUT.CODE) {
			dbg.d("commandID:" + commandID);
			Message.obtain(mHandler, TRANSMIT_TIME_OUT, attach).sendToTarget();
		} else {
			Message.obtain(mHandler, TRANSMIT_EVENT, attach).sendToTarget();
		}
	}

	/**
	 * The device is looked up in the current list by deviceId. Success returns as DELETE_SUCCESS,
	 * and connection or network failure returns as DELETE_FAIL.
	 */
	public void unbindDevice() {
		GVAPService gvapService = appData.getGVAPService();
		gvapService.removeGvapEventListener(this);
		gvapService.restartRegServer();
		gvapService.addGvapEventListener(this);
		gvapService.unbind(appData.getAccountInfo(), appData.getAccountInfo()
				.getCurrentList().getDevice(deviceId));
		mDialog = ProgressDialog.show(this, "",
				getString(R.string.dialog_unbind));
		mDialog.setCancelable(true);
	}
}
