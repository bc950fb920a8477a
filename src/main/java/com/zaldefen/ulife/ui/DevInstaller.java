/*
 * Drives a step-by-step device install screen whose pages sit in a ViewFlipper: pre-install tip,
 * power check, setup mode, Wi-Fi entry, QR code and waiting for the result. The user takes an SSID
 * from the current connection or from a scan list and enters a password, and createQRCode then
 * fills a QRCodeInfo, moves to the wait page and starts polling GosIntentService through handler
 * messages, with a three-minute force stop. Poll results come back as broadcasts through
 * BindingStateReceiver, while a GVAP server push reporting the bound device starts a device info
 * and status lookup that must finish before preview opens MainActivity. The fields qrc and
 * readyForQueryBindingState are shared with the receivers and decide whether results are acted on.
 */
package com.zaldefen.ulife.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.sdk.json.DevBindingInfo;
import com.zaldefen.ulife.GosIntentService;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.gvap.GVAPService;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.gvap.GvapEvent.GvapEventListener;
import com.zaldefen.ulife.gvap.GvapPackage;
import com.zaldefen.ulife.gvap.GvapXmlParser;
import com.zaldefen.utils.QRBitmapCreater;
import com.zaldefen.utils.QRCodeInfo;
import com.zaldefen.utils.QRCodeInfo.OPT;
import com.zaldefen.utils.WiFiUtils;
import com.zaldefen.utils.WifiCap;
import com.mediatek.elian.a_2;

import java.util.ArrayList;
import java.util.List;

public class DevInstaller extends DevInstallerBase implements OnItemClickListener, OnCheckedChangeListener, GvapEventListener, QRBitmapCreater.QRBitmapCallback {

	/**
	 * Preference keys. They are also set as checkbox tags so that onCheckedChanged knows which
	 * flag to write.
	 */
	private static final String KEY_HIDE_PRE_INSTALL = "nerver_show_pre_install";
	private static final String KEY_HIDE_TIP_QRCODE = "nerver_show_qrcode_tip";

	/**
	 * Retry delays in milliseconds for a failed or empty query, and for a failed delete, of the
	 * binding state.
	 */
	private static final long QUERY_DELAY = 5000;
	private static final long REMOVE_DELAY = 5000;

	/**
	 * 60 * 3 * 1000 = 180000 ms. When this runs out, the wait is abandoned and the install-failed
	 * panel is shown.
	 */
	private static final long FORCE_STOP_SETUP_DELAY = 60 * 3 * 1000;

	/**
	 * Message codes handled in handleUiMessage and removed in cancelSetup and on force stop.
	 */
	private static final int MSG_QUERY_BINDING_STATE = 0x150101;
	private static final int MSG_REMOVE_BINDING_STATE = 0x150102;

	private static final int MSG_FORCE_STOP_SETUP = 0x150103;

	private ViewFlipper flipper;

	private String devId;

	// 预安装提示
	private CheckBox chkPreInstall;
	// 准备安装
	private Button btnReady2Install;

	// 确认已上电
	private Button btnConfirmPowerOn;
	// 安装遇到问题
	private View btnInstallingQuestion;

	// SSID提示
	private TextView txtSSID;
	// SSID的编辑框
	private EditText mEditSamsungSSID;

	// 密码长度
	TextView txtPasswdLen;
	// 密码输入框
	EditText editPwd;
	// SSID是否可手动输入
	private boolean mSSIDEditable = false;

	// 选择WIFI列表
	private ImageButton btnPickSSID;
	// 显示密码
	private ImageButton btnShowPwd;
	// 设置WIFI按钮，生成二维码
	private Button btnSetWifi;

	// 刷新WIFI按钮
	private ImageButton btnRefreshWifiList;
	// 选择WIFI列表
	ListView listWifi;
	// 选择WIFI面板
	private View pnlListWifi;

	/**
	 * Upper bounds for setImageSrc sampling. They are static and are overwritten with the screen
	 * size on every call.
	 */
	private static int IMAGE_MAX_WIDTH = 480;
	private static int IMAGE_MAX_HEIGHT = 960;

	// 设备上电的提示图片
	private ImageView mImgTipPower;

	// 查看二维码
	private ImageView imgSetQRCode;

	// 设置二维码 -> 配置成功
	private Button btnSetQRCodeDone;

	// 设置二维码 -> 配置失败
	private Button btnSetQRCodeFailed;

	// 配置失败菜单 -> 确认
	private Button btnConfirmSetQRCodeFailed;
	// 配置成功->点击进入预览
	private Button btnClk2Preview;

	// 配置失败时显示的菜单
	private View pnlSetQRCodeFialed;

	// 安装完成 -> 确认
	private View pnlInstallDone;
	// 安装完成
	private Button btnInstallDone;
	// 安装完成 -> 失败
	private Button btnInstallFailed;

	// 安装失败 -> 重新配置WIFI连接
	private Button btnTryResetWifi;
	// 安装失败时显示的菜单的菜单
	private View pnlNeedResetWifi;

	// 安装失败 -> 重试
	private Button btnRetry;
	// 安装失败 -> 退出
	private Button btnCancelInstall;
	// 安装失败时显示的菜单
	private View pnlInstallFailed;

	// 显示/隐藏 密码
	private boolean pwdVisible = false;

	private CheckBox checkTipQRCode;

	private Button btnConfirmQRCode;

	private View mPnlTipQRCode;

	// 首页
	private int currPage = 0;

	/**
	 * Starting sizes only. initUI recomputes both as a square fitted to the screen.
	 */
	private int QR_WIDTH = 500;
	private int QR_HEIGHT = 500;

	/**
	 * Set only by the server bind push. It decides whether the install-done button previews the
	 * device or gives up.
	 */
	private boolean installDoneByPush = false;

	RotateAnimation rotaAnim;
	WifiManager wifi;

	Device dev;
	QRCodeInfo qrc;

	WifiAdapter adapter;
	private GVAPService gvap;
	// 准备预览
	boolean readyForPreview = false;
	// 需要预览
	boolean needToPreview = false;

	// 接受了服务器的推送
	private boolean receiveSvrPush = false;

	// 正在处理的设备ID
	private String handlingDevId = "";

	/**
	 * Flipper child indices. They stay 0 until reloadPageIndex runs, so page switching is only
	 * right after initUI.
	 */
	private int PAGE_TIP_PRE_INSTALL = 0;
	private int PAGE_CHECK_POWER_ON = 0;
	private int PAGE_SET_DEV_INTO_SETUP_MODE = 0;
	private int PAGE_SET_WIFI = 0;
	private int PAGE_SET_QRCODE = 0;
	private int PAGE_WAIT_FOR_RESULT = 0;

	/**
	 * Gates the polling messages and BindingStateReceiver. It becomes true once a QR code is
	 * produced and false on force stop or destroy.
	 */
	boolean readyForQueryBindingState = false;

	private String code;

	// 查询绑定状态结果接收者
	private BindingStateReceiver bindingStateRecv = new BindingStateReceiver(this);

	/**
	 * Works out page indices from whether the pre-install tip is hidden. With preInstallCheck
	 * true, page 0 is removed and the pages become power 0, setup 1, Wi-Fi 2, QR 3, wait 4. With
	 * it false, they run 1 to 5 after the tip page.
	 */
	private void reloadPageIndex(boolean preInstallCheck) {
		PAGE_TIP_PRE_INSTALL = 0x0000;
		if (preInstallCheck) {
			PAGE_CHECK_POWER_ON = PAGE_TIP_PRE_INSTALL;
			// The view is removed before showPageCheckPower, so child 0 is already the power page
			// when it is displayed.
			flipper.removeViewAt(PAGE_TIP_PRE_INSTALL);
			showPageCheckPower();
		} else {
			PAGE_CHECK_POWER_ON = PAGE_TIP_PRE_INSTALL + 0x0001;
		}
		PAGE_SET_DEV_INTO_SETUP_MODE = PAGE_CHECK_POWER_ON + 0x0001;
		PAGE_SET_WIFI = PAGE_SET_DEV_INTO_SETUP_MODE + 0x0001;
		PAGE_SET_QRCODE = PAGE_SET_WIFI + 0x0001;
		PAGE_WAIT_FOR_RESULT = PAGE_SET_QRCODE + 0x0001;
	}

	@Override
	protected void initUI() {
		QR_HEIGHT = getResources().getDimensionPixelSize(R.dimen.qrcode_w_h);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The QR side is four fifths of the shorter screen edge. For example, 1080x1920 gives 1080
		// * 4 / 5 = 864 pixels for both width and height.
		QR_HEIGHT = Math.min(metrics.widthPixels, metrics.heightPixels);
		QR_HEIGHT = QR_HEIGHT * 4 / 5;
		QR_WIDTH = QR_HEIGHT;

		pnlLoading.setVisibility(View.GONE);

		flipper = (ViewFlipper) findViewById(R.id.flipper);

		// ------------------------- 预安装提示的页面 开始
		chkPreInstall = (CheckBox) findViewById(R.id.chk_pre_install);
		btnReady2Install = (Button) findViewById(R.id.btn_ready_to_install);
		chkPreInstall.setTag(KEY_HIDE_PRE_INSTALL);
		chkPreInstall.setOnCheckedChangeListener(this);
		btnReady2Install.setOnClickListener(this);

		// Must run before any setDisplayedChild call, because every PAGE_ index depends on it.
		reloadPageIndex(sp.getBoolean(KEY_HIDE_PRE_INSTALL, false));
		// ------------------------- 预安装提示的页面 结束

		// ------------------------- 上电提示的页面 开始
		btnConfirmPowerOn = (Button) findViewById(R.id.btn_confirm_podev);
		btnConfirmPowerOn.setOnClickListener(this);
		findViewById(R.id.btn_skip_to_set_wifi).setOnClickListener(this);
		// ------------------------- 上电提示的页面 结束

		// ------------------------- WIFI配置的页面 开始
		txtSSID = (TextView) findViewById(R.id.txt_devname);

		mEditSamsungSSID = (EditText) findViewById(R.id.txt_devname_edit);
		if (mSSIDEditable) {
			txtSSID.setVisibility(View.GONE);
			mEditSamsungSSID.setVisibility(View.VISIBLE);
		}
		//------------------------------- 密码注明长度--开始
		txtPasswdLen = (TextView) findViewById(R.id.txt_pwdlen);
		//初始值是0
		txtPasswdLen.setText("0");
		//密码输入框
		editPwd = (EditText) findViewById(R.id.edit_pwd);
		// Keeps the password at 20 characters at most and shows a live length counter.
		editPwd.addTextChangedListener(new TextWatcher() {
			CharSequence changed;
			//添加完后调用
			@Override
			public void afterTextChanged(Editable s) {
				// changed is captured in onTextChanged. It is null until the first edit, so
				// nothing runs before then.
				if (changed == null)
					return;
				int selectionStart = editPwd.getSelectionStart();
				int selectionEnd = editPwd.getSelectionEnd();
				
				//最大位置 为20位
				if (changed.length() > 20) {
					txtPasswdLen.setText(String.valueOf(20));
					txtPasswdLen.setTextColor(getResources().getColor(R.color.show_txt_red));
					toastLong(R.string.err_wifi_pwd_length);
					s.delete(selectionStart-1, selectionEnd);
					editPwd.setText(s);
					editPwd.setSelection(editPwd.getText().length());
				}else if (changed.length() == 20) {
					txtPasswdLen.setText(String.valueOf(20));
					txtPasswdLen.setTextColor(getResources().getColor(R.color.show_txt_red));
				} else {
					txtPasswdLen.setText(String.valueOf(s.length()));
					txtPasswdLen.setTextColor(getResources().getColor(R.color.show_txt_default));
				}

			}
			//添加前调用
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			//添加时调用
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changed = s;
			}
		});
		// The connected network's SSID is prefilled only when connection info is available.
		// Otherwise qrc stays null until a pick or the set-Wi-Fi button creates it.
		if (wifi.getConnectionInfo() != null)
			initDefaultQRCodeInfo();

		btnPickSSID = (ImageButton) findViewById(R.id.btn_pick_ssid);
		btnShowPwd = (ImageButton) findViewById(R.id.btn_show_pwd);

		btnSetWifi = (Button) findViewById(R.id.btn_set_wifi);

		btnPickSSID.setOnClickListener(this);
		btnShowPwd.setOnClickListener(this);
		btnSetWifi.setOnClickListener(this);

		pnlListWifi = findViewById(R.id.pnl_list_wifi);
		btnRefreshWifiList = (ImageButton) findViewById(R.id.btn_refresh_wifi_list);
		listWifi = (ListView) findViewById(R.id.list_wifi);
		adapter = new WifiAdapter(this);
		listWifi.setAdapter(adapter);
		listWifi.setOnItemClickListener(this);
		btnRefreshWifiList.setOnClickListener(this);

		// Spins the refresh button around its centre while a scan runs. ScanResultsReceiver
		// cancels it when results arrive.
		rotaAnim = new RotateAnimation(0, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotaAnim.setRepeatMode(RotateAnimation.INFINITE);
		rotaAnim.setDuration(500);
		pnlListWifi.setVisibility(View.GONE);
		// ------------------------- WIFI配置的页面 结束

		// ------------------------- 设备上电的页面 开始
		mImgTipPower = (ImageView) flipper.findViewById(R.id.img_tip_power);
		mPnlTipQRCode = findViewById(R.id.pnl_tip_qrcode);
		checkTipQRCode = (CheckBox) findViewById(R.id.check_tip_qrcode);
		btnConfirmQRCode = (Button) findViewById(R.id.btn_confirm_qrcode);
		checkTipQRCode.setOnCheckedChangeListener(this);
		checkTipQRCode.setTag(KEY_HIDE_TIP_QRCODE);
		btnConfirmQRCode.setOnClickListener(this);
		mPnlTipQRCode.setVisibility(View.GONE);
		// ------------------------- 设备上电的页面 结束

		// ------------------------- 设置二维码的页面 开始
		imgSetQRCode = (ImageView) findViewById(R.id.img_qrcode);
		// The cast requires the QR image's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgSetQRCode.getLayoutParams();
		params.width = QR_WIDTH;
		params.height = QR_HEIGHT;
		imgSetQRCode.setLayoutParams(params);
		btnSetQRCodeDone = (Button) findViewById(R.id.btn_qrcode_done);
		btnSetQRCodeFailed = (Button) findViewById(R.id.btn_qrcode_failed);
		// The tag holds the tap counter that the img_qrcode click case reads.
		imgSetQRCode.setTag(0);
		imgSetQRCode.setOnClickListener(this);
		btnSetQRCodeDone.setOnClickListener(this);
		btnSetQRCodeFailed.setOnClickListener(this);

		pnlSetQRCodeFialed = findViewById(R.id.pnl_qrcode_failed);
		btnConfirmSetQRCodeFailed = (Button) findViewById(R.id.btn_confirm_qrcode_done);
		btnConfirmSetQRCodeFailed.setOnClickListener(this);
		pnlSetQRCodeFialed.setVisibility(View.GONE);
		// ------------------------- 设置二维码的页面 结束

		// ------------------------- 等待结果的页面 开始
		btnInstallingQuestion = findViewById(R.id.btn_installing_question);
		btnInstallDone = (Button) findViewById(R.id.btn_installing_done);
		btnInstallFailed = (Button) findViewById(R.id.btn_installing_failed);
		btnInstallingQuestion.setOnClickListener(this);
		btnInstallDone.setOnClickListener(this);
		btnInstallFailed.setOnClickListener(this);

		pnlNeedResetWifi = findViewById(R.id.pnl_install_need_reset_wifi);
		btnTryResetWifi = (Button) findViewById(R.id.btn_install_reset_wifi);
		btnTryResetWifi.setOnClickListener(this);
		pnlNeedResetWifi.setVisibility(View.GONE);

		pnlInstallFailed = findViewById(R.id.pnl_install_failed);
		btnRetry = (Button) findViewById(R.id.btn_installing_retry);
		btnCancelInstall = (Button) findViewById(R.id.btn_installing_cancel);
		btnRetry.setOnClickListener(this);
		btnCancelInstall.setOnClickListener(this);
		pnlInstallFailed.setVisibility(View.GONE);

		pnlInstallDone = findViewById(R.id.pnl_install_done);
		btnClk2Preview = (Button) findViewById(R.id.btn_install_done);
		btnClk2Preview.setOnClickListener(this);
		pnlInstallDone.setVisibility(View.GONE);
		// ------------------------- 等待结果的页面 结束
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver scanRetsRecv = new ScanResultsReceiver (this);

	/**
	 * 隐藏透明对话框
	 * 
	 * @return true=已隐藏
	 */
	private boolean hideAnyDialog() {
		// Closes at most one overlay, the first visible one in this fixed order, and reports
		// whether it did. The back button needs this so an open panel closes before the page
		// changes.
		boolean canHide = false;
		if (pnlLoading.getVisibility() == View.VISIBLE) {
			canHide = true;
			pnlLoading.setVisibility(View.GONE);
			dbg.i("hide pnl loading");
		} else if (pnlListWifi.getVisibility() == View.VISIBLE) {
			canHide = true;
			// Stops later scan broadcasts from refilling a list that is no longer shown.
			canHandleScanResult = false;
			pnlListWifi.setVisibility(View.GONE);
			dbg.i("hide pnl list wifi");
		} else if (mPnlTipQRCode.getVisibility() == View.VISIBLE) {
			canHide = true;
			mPnlTipQRCode.setVisibility(View.GONE);
			dbg.i("hide pnl tip qr code");
		} else if (pnlSetQRCodeFialed.getVisibility() == View.VISIBLE) {
			canHide = true;
			pnlSetQRCodeFialed.setVisibility(View.GONE);
			dbg.i("hide pnl set qrcode failed");
		} else if (pnlNeedResetWifi.getVisibility() == View.VISIBLE) {
			canHide = true;
			pnlNeedResetWifi.setVisibility(View.GONE);
			dbg.i("hide pnl need reset wifi");
		} else if (pnlInstallFailed.getVisibility() == View.VISIBLE) {
			canHide = true;
			pnlInstallFailed.setVisibility(View.GONE);
			dbg.i("hide pnl install failed..");
		} else if (pnlInstallDone.getVisibility() == View.VISIBLE) {
			canHide = true;
			// Closing the install-done panel also leaves the screen, not just the panel.
			pnlInstallDone.setVisibility(View.GONE);
			dbg.i("hide pnl isntall done..");
			backToPrevStep();
		}
		return canHide;
	}

	@Override
	public void onClick(View v) {

		// The keyboard stays up only for the show-password toggle, so the user can keep typing.
		if (v.getId() != R.id.btn_show_pwd) {
			hideSoftInput();
		}

		switch (v.getId()) {
		case R.id.btn_ready_to_install: {
			showPageCheckPower();
			break;
		}
		case R.id.btn_confirm_podev: {
			flipper.setDisplayedChild(PAGE_SET_DEV_INTO_SETUP_MODE);
			break;
		}
		case R.id.btn_skip_to_set_wifi: {
			flipper.setDisplayedChild(PAGE_SET_WIFI);
			break;
		}
		case R.id.btn_installing_question: {
			pnlNeedResetWifi.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.btn_pick_ssid: {
			// Scan results fill the list only while canHandleScanResult is true. It is cleared
			// again when the panel closes or an item is picked.
			pnlListWifi.setVisibility(View.VISIBLE);
			btnRefreshWifiList.startAnimation(rotaAnim);
			canHandleScanResult = true;
			wifi.startScan();
			break;
		}
		case R.id.btn_refresh_wifi_list: {
			btnRefreshWifiList.startAnimation(rotaAnim);
			wifi.startScan();
			break;
		}
		case R.id.btn_show_pwd: {
			if (pwdVisible == true) {
				// Switches between hidden and visible password input. The cursor is then put back
				// at the end of the text.
				editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				btnShowPwd.setImageResource(R.drawable.tobargaining_ic_invisiable);
			} else {
				editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				btnShowPwd.setImageResource(R.drawable.tobargaining_ic_visiable);
			}
			editPwd.setSelection(editPwd.getText().length());
			pwdVisible = !pwdVisible;
			break;
		}
		case R.id.btn_set_wifi: {
			String ssid = "";

			// onCreate sets mSSIDEditable to true, so the SSID is read from the editable box.
			if (mSSIDEditable == true) {
				ssid = mEditSamsungSSID.getText().toString();
			} else {
				ssid = txtSSID.getText().toString();
			}
			// Fallback when there was no connection info and no list pick. It assumes WPA and the
			// signed-in user's name.
			if (null == qrc) {
				qrc = new QRCodeInfo();
				qrc.type = WifiCap.WPA;
				qrc.ssid = ssid;
				qrc.usr = app.getAccountInfo().getUsername();
			}
			qrc.ssid = ssid;
			if (ssid.length() == 0) {
				showToast(R.string.err_wifi_empty_ssid);
				break;
			}
			
			//密码 并且设备的类型是有密码的
			if (editPwd.getText().toString().length() == 0 && qrc.type != WifiCap.OPEN) {
				showToast(R.string.err_wifi_empty_pwd);
				break;
			}
			qrc.pwd = editPwd.getText().toString().trim();
			createQRCode();
			break;
		}
		case R.id.btn_qrcode_done: {
			/* 配置完成了 */
			flipper.setDisplayedChild(PAGE_WAIT_FOR_RESULT);
			a_2.b();
			// Cancels the pending three-minute force stop so it cannot pop the failure panel after
			// the user confirms.
			mHandler.removeMessages(MSG_FORCE_STOP_SETUP);
			break;
		}
		case R.id.btn_qrcode_failed: {
			pnlSetQRCodeFialed.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.btn_confirm_qrcode_done: {
			pnlSetQRCodeFialed.setVisibility(View.GONE);
			break;
		}
		case R.id.img_qrcode: {
			// 连续点击5次显示二维码信息
			int requestTime = ((Integer) v.getTag()) + 1;
			if (requestTime >= 5) {
				showToast(qrc.getInfo());
				requestTime = 0;
			}
			v.setTag(requestTime);
			break;
		}
		case R.id.btn_confirm_qrcode: {
			mPnlTipQRCode.setVisibility(View.GONE);
			flipper.setDisplayedChild(PAGE_SET_QRCODE);
			break;
		}
		case R.id.btn_installing_retry: {
			pnlInstallFailed.setVisibility(View.GONE);
			flipper.setDisplayedChild(PAGE_CHECK_POWER_ON);
			// Returning to the power page also drops any pending force-stop and query messages.
			cancelSetup();
			break;
		}
		case R.id.btn_installing_cancel: {
			backToPrevStep();
			break;
		}
		case R.id.btn_installing_failed: {
			pnlInstallFailed.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.btn_installing_done: {
			pnlInstallDone.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.btn_install_done: {
			// 直接进入预览...
			if (!installDoneByPush) {
				giveupPreview();
				break;
			}
			needToPreview = true;
			if (readyForPreview) {
				gotoPreview(dev);
				break;
			}
			pnlLoading.setVisibility(View.VISIBLE);
			waitForPreviewing();
			break;
		}
		case R.id.btn_back: {
			// An open overlay takes the back press first, and the page stays the same.
			if (hideAnyDialog()) {
				break;
			}
			int back = flipper.getDisplayedChild() - 1;
			// Back from the first page leaves the screen.
			if (-1 == back) {
				backToPrevStep();
				break;
			}
			// Going back onto the Wi-Fi page, or off the wait page onto the QR page, cancels setup
			// and lands on the Wi-Fi page. For example, with the tip shown, wait is 5, back is 4
			// (QR), and that is replaced with 3 (Wi-Fi).
			if (PAGE_SET_WIFI == back) {
				cancelSetup();
			} else if (PAGE_SET_QRCODE == back) {
				back = PAGE_SET_WIFI;
				cancelSetup();
			}
			flipper.setDisplayedChild(back);
			break;
		}

		case R.id.btn_install_reset_wifi: {
			pnlNeedResetWifi.setVisibility(View.GONE);
			flipper.setDisplayedChild(PAGE_SET_WIFI);
			cancelSetup();
			break;
		}

		}
	}

	/**
	 * Posted through mHandler so that it can be called from GVAP callbacks and timers. It hides
	 * loading, shows a toast and leaves the screen.
	 */
	final void giveupPreview() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pnlLoading.setVisibility(View.GONE);
				showToast(R.string.err_qrc_not_set);
				backToPrevStep();
			}
		});
	}

	/**
	 * Gives the device status lookup 10000 ms. The runnable then clears needToPreview and calls
	 * giveupPreview.
	 */
	private void waitForPreviewing() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				needToPreview = false;
				giveupPreview();
			}
		}, 10000);
	}

	/**
	 * Clears both preview flags so a late status callback does not start MainActivity a second
	 * time, then closes this screen.
	 */
	final void gotoPreview(Device dev) {
		needToPreview = false;
		readyForPreview = false;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void showPageCheckPower() {
		flipper.setDisplayedChild(PAGE_CHECK_POWER_ON);
	}

	/**
	 * Success chain: parsed device info triggers a status request. Parsed status marks the device
	 * ready and goes to preview if the user has already pressed the button.
	 */
	private void onOperationSuccess(GvapCommand cmd, GvapPackage gp) {
		switch (cmd) {
		case CMD_GET_DEVINFO:
			GvapXmlParser.parseDevInfo(new String(gp.getContent()), dev);
			gvap.getDeviceStatus(devId, code);
			break;
		case CMD_GET_DEVSTATUS:
			GvapXmlParser.parseDevInfo(new String(gp.getContent()), dev);
			post(new Runnable() {
				@Override
				public void run() {
					readyForPreview = true;
					if (needToPreview) {
						gotoPreview(dev);
					}
				}
			});
			break;

		}
	}

	/**
	 * Failure of either lookup in the chain abandons preview. Null or other commands are ignored.
	 */
	private void onOperationFailed(GvapCommand cmd, GvapPackage gp) {
		if (cmd == null)
			return;
		switch (cmd) {
		case CMD_GET_DEVINFO:
		case CMD_GET_DEVSTATUS:
			giveupPreview();
			break;
		}
	}

	/**
	 * Timeouts and connection or network errors are handled the same way as failures for the two
	 * lookup commands.
	 */
	private void onOperationTimeOut(GvapCommand cmd, GvapPackage gp) {
		if (cmd == null)
			return;
		switch (cmd) {
		case CMD_GET_DEVINFO:
		case CMD_GET_DEVSTATUS:
			giveupPreview();
			break;
		}
	}

	@Override
	public void onGvapEvent(GvapEvent event) {

		switch (event.getAction()) {
		case SERVER_REQUEST:
			// 服务器发过来的请求
			if (event.getCommandID() == GvapCommand.CMD_NOTIFY_DEVBOUND) {
				GvapPackage gp = event.attach();
				devId = gp.getParam("device-id");
				code = gp.getParam("random");
				dbg.e(String.format("Gvap反馈: d=%s, c=%s, qrcode_flag=%s", devId, code, qrc.flag));
				// 服务器推送设备已绑定: 安装结束
				installDoneByPush = true;
				dev = new Device();
				gvap.getDeviceInfo(devId, code);
				// The UI part runs on the handler and only while still polling. It stops setup,
				// asks the service to delete the binding state, and shows the done panel with
				// state 2.
				post(new Runnable() {
					@Override
					public void run() {
						if (readyForQueryBindingState) {
							cancelSetup();
							sendEmptyMessage(MSG_REMOVE_BINDING_STATE);
							((TextView) findViewById(R.id.txt_binding_state)).setText(devId + ":\n " + getBindingResultString(2) + "\n");
							((Button) findViewById(R.id.btn_install_done)).setText(R.string.btn_entry_preview);
							pnlInstallDone.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			break;
		case OPERATION_FAILED:
			// 失败的消息
			onOperationFailed(event.getCommandID(), event.attach());
			break;
		case OPERATION_TIMEOUT:
		case CONNECTION_RESET:
		case CONNECT_TIMEOUT:
		case CONNECT_FAILED:
		case NETWORK_ERROR:
			onOperationTimeOut(event.getCommandID(), event.attach());
			break;
		case OPERATION_SUCCESS:
			// 操作成功的
			onOperationSuccess(event.getCommandID(), event.attach());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		hideSoftInput();

		try {
			// Registration is paired with unregistration in onPause. Exceptions are logged and
			// swallowed, so a failed register does not crash resume.
			registerReceiver(bindingStateRecv, new IntentFilter("com.zaldefen.ibaby.ACTION.result"));
		} catch (Exception e) {
			dbg.i(e);
			e.printStackTrace();
		}

		// Restarts polling when the screen returns during a wait, because onPause may have missed
		// broadcasts.
		if (readyForQueryBindingState) {
			sendEmptyMessage(MSG_QUERY_BINDING_STATE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(bindingStateRecv);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps a binding state to text: 1 is waiting for the server response, 2 is done, and any other
	 * value uses the not-set message.
	 */
	private String getBindingResultString(int code) {
		int strId = R.string.err_qrc_not_set;
		switch (code) {
		case 1:
			/* 已绑定，等待服务器的绑定响应 */
			strId = R.string.binding_device_state_wait_for_response;
			break;
		case 2:
			/* 已完成 */
			strId = R.string.binding_device_state_done;
			break;
		}
		return getString(strId);
	}

	/**
	 * 设置绑定状态的结果
	 */
	final void handleBindingResult(Context ctx, Intent intent) {
		// request_code defaults to -1, which matches neither case, and result_code defaults to
		// timeout, so incomplete broadcasts take the retry path.
		if ("com.zaldefen.ibaby.ACTION.result".equals(intent.getAction())) {
			int requestCode = intent.getIntExtra("request_code", -1);
			int resultCode = intent.getIntExtra("result_code", GosIntentService.RESULT_TIMEOUT);
			switch (requestCode) {
			case GosIntentService.REQ_QUERY_BINDING_DEV:
				handleQueryBindingResult(intent, resultCode);
				break;
			case GosIntentService.REQ_DEL_BINDING_DEV:
				handleDeleteBindingResult(intent, resultCode);
				break;
			}
		}
	}

	/**
	 * Only for the logic of delete binding device's operation
	 */
	private void handleDeleteBindingResult(Intent intent, int resultCode) {
		// Retries the delete every REMOVE_DELAY ms until the service reports a status other than
		// DEL_STATE_FAIL, or until the result code is OK.
		if (resultCode == GosIntentService.RESULT_OK) {
			int status = intent.getIntExtra("status", GosIntentService.DEL_STATE_FAIL);
			if (status != GosIntentService.DEL_STATE_FAIL) {
				dbg.i("设备绑定状态已删除");
			} else {
				dbg.i("删除设备绑定状态失败, 5s后重试");
				sendEmptyMessageDelayed(MSG_REMOVE_BINDING_STATE, REMOVE_DELAY);
			}
		} else {
			dbg.i("删除设备绑定状态失败, 5s后重试");
			sendEmptyMessageDelayed(MSG_REMOVE_BINDING_STATE, REMOVE_DELAY);
		}
	}

	/**
	 * Only for the logic of query binding device's statue
	 */
	private void handleQueryBindingResult(Intent intent, int resultCode) {
		if (resultCode == GosIntentService.RESULT_OK) {
			ArrayList<DevBindingInfo> list = intent.getParcelableArrayListExtra("dev_list");
			// A non-empty list ends the wait: the force stop is cancelled, deletion is requested,
			// and each device's state is shown. Any state other than 2 turns the button into go
			// back. For example, states [2, 1] set meetError.
			if (null != list && list.size() != 0) {
				dbg.i("query binding state done...");
				mHandler.removeMessages(MSG_FORCE_STOP_SETUP);
				sendEmptyMessage(MSG_REMOVE_BINDING_STATE);

				StringBuffer sb = new StringBuffer();
				int size = list.size();
				boolean meetError = false;
				for (int i = 0; i < size; i++) {
					sb.append(list.get(i).devId).append(":\n ").append(getBindingResultString(list.get(i).state)).append("\n");
					if (list.get(i).state != 2) {
						meetError = true;
					}
				}
				showToast(sb.toString());
				((TextView) findViewById(R.id.txt_binding_state)).setText(sb.toString());
				((Button) findViewById(R.id.btn_install_done)).setText(meetError ? R.string.btn_go_back : R.string.btn_entry_preview);
				pnlInstallDone.setVisibility(View.VISIBLE);
			} else {
				dbg.i("no binding device: retry query");
				// An empty list or a failed query polls again after QUERY_DELAY ms. This keeps
				// going until a list arrives or the force stop fires.
				sendEmptyMessageDelayed(MSG_QUERY_BINDING_STATE, QUERY_DELAY);
			}
		} else {
			dbg.i("no binding device: retry query");
			sendEmptyMessageDelayed(MSG_QUERY_BINDING_STATE, QUERY_DELAY);
		}
	}

	/**
	 * Builds the QR payload and hands the SSID, password and payload to a_2.a. It then switches to
	 * the wait page, starts polling, and re-arms a single three-minute force stop.
	 */
	private void createQRCode() {
		/* 制作二维码 */
		qrc.build();
		String wifiInfo = qrc.getInfo();

		dbg.i("com.mediatek.elian.SmartConnection.start=>" + a_2.a(qrc.ssid, qrc.pwd, wifiInfo, a_2.a(getBaseContext(), qrc.ssid)));
		flipper.setDisplayedChild(PAGE_WAIT_FOR_RESULT);
		readyForQueryBindingState = true;
		sendEmptyMessage(MSG_QUERY_BINDING_STATE);

		// Earlier force-stop messages are removed first, so only one timer is ever pending.
		mHandler.removeMessages(MSG_FORCE_STOP_SETUP);
		// 超过3分钟就切换至错误界面
		mHandler.sendEmptyMessageDelayed(MSG_FORCE_STOP_SETUP, FORCE_STOP_SETUP_DELAY);
	}

	@Override
	public void onQRBitmapCreated(Bitmap bitmap, boolean succssed) {
		// 二维码生成，显示wifi信息
		pnlLoading.setVisibility(View.GONE);
		if (!succssed) {
			showToast(R.string.tip_create_qr_code_failed);
		} else {

			try {
				imgSetQRCode.setImageBitmap(bitmap);
			} catch (Exception e) {
				dbg.e(e);
			}

			if (sp.getBoolean(KEY_HIDE_TIP_QRCODE, false)) {
				mPnlTipQRCode.setVisibility(View.GONE);
				flipper.setDisplayedChild(PAGE_WAIT_FOR_RESULT);
			} else {
				mPnlTipQRCode.setVisibility(View.VISIBLE);
			}

			readyForQueryBindingState = true;
			sendEmptyMessage(MSG_QUERY_BINDING_STATE);
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.devinstaller;
	}

	@Override
	protected boolean isDevInstallerActivity() {
		return true;
	};

	/**
	 * Removes pending force-stop and query messages. Delete-binding retries are left in place.
	 */
	private void cancelSetup() {
		a_2.b();
		if (mHandler != null) {
			mHandler.removeMessages(MSG_FORCE_STOP_SETUP);
			mHandler.removeMessages(MSG_QUERY_BINDING_STATE);
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches the GVAP listener and the scan receiver, and clears the polling gate so late
		// broadcasts are ignored.
		super.onDestroy();
		gvap.removeGvapEventListener(this);
		unregisterReceiver(scanRetsRecv);
		readyForQueryBindingState = false;
	}

	/**
	 * True only while the Wi-Fi list panel is open. ScanResultsReceiver checks it before refilling
	 * the list.
	 */
	boolean canHandleScanResult = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row tag is the WifiViewHolder set in WifiAdapter.getView. Null SSIDs and SSIDs
		// longer than 20 characters are refused, matching the password limit.
		WifiViewHolder holder = (WifiViewHolder) view.getTag();
		if (holder.scanResult.SSID == null) {
			toastLong(R.string.ssid_illegal_null);
			return;
		}
		//ssid大于20位 提示并且返回
		if (holder.scanResult.SSID != null && holder.scanResult.SSID.length() > 20) {
			toastLong(R.string.over_max_ssid);
			return;
		}
		canHandleScanResult = false;
		pnlListWifi.setVisibility(View.GONE);

		// A pick always replaces qrc with a fresh one for Wi-Fi configuration plus binding. The
		// security type comes from the scan capability string.
		qrc = new QRCodeInfo();
		qrc.opt = OPT.CFG_WIFI_AND_BIND;
		qrc.ssid = holder.scanResult.SSID;
		qrc.usr = app.getAccountInfo().getUsername();
		qrc.type = getCapability(holder.scanResult.capabilities);
		dbg.i("wifi-selected: ", holder.scanResult);
		dbg.i("wifi-info: ", qrc.type.name());

		editPwd.setEnabled(true);
		editPwd.setHint(R.string.tip_input_pwd);
		txtSSID.setText(holder.scanResult.SSID);
		mEditSamsungSSID.setText(holder.scanResult.SSID);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// The query and delete messages start GosIntentService. Its answers return as
		// ACTION.result broadcasts through BindingStateReceiver to handleBindingResult.
		switch (msg.what) {
		case MSG_QUERY_BINDING_STATE:
			dbg.i("查询设备的绑定状态 usr=" + qrc.usr, "checksum=" + qrc.flag);
			startService(getBindingStateIntent("com.zaldefen.ibaby.ACTION.query_binding_dev"));
			break;
		case MSG_REMOVE_BINDING_STATE:
			dbg.i("删除设备的绑定状态 usr=" + qrc.usr, "checksum=" + qrc.flag);
			startService(getBindingStateIntent("com.zaldefen.ibaby.ACTION.delete_binding_dev"));
			break;
		case MSG_FORCE_STOP_SETUP:
			// Force stop removes pending query and delete messages, closes the polling gate and
			// shows the install-failed panel.
			mHandler.removeMessages(MSG_QUERY_BINDING_STATE);
			mHandler.removeMessages(MSG_REMOVE_BINDING_STATE);
			readyForQueryBindingState = false;
			pnlInstallFailed.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Explicit intent to GosIntentService carrying the qrc user name and flag as the checksum.
	 */
	private Intent getBindingStateIntent(String action) {
		Intent svr = new Intent(action);
		svr.setClass(this, GosIntentService.class);
		svr.putExtra("user_name", qrc.usr);
		svr.putExtra("checksum", qrc.flag);
		return svr;
	}

	/**
	 * An empty string gives OPEN. WPA2 is chosen only when the WPA description is not also found,
	 * and any WPA match gives WPA. Each description is tried as given and in lower case.
	 */
	private WifiCap getCapability(String caps) {
		if (TextUtils.isEmpty(caps))
			return WifiCap.OPEN;
		boolean wpa2 = caps.contains(WifiCap.WPA2.DESC) || caps.contains(WifiCap.WPA2.DESC.toLowerCase());
		boolean wpa = caps.contains(WifiCap.WPA.DESC) || caps.contains(WifiCap.WPA.DESC.toLowerCase());
		if (wpa2 && !wpa)
			return WifiCap.WPA2;
		else if (wpa)
			return WifiCap.WPA;
		return WifiCap.OPEN;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox tag selects the preference key, and untagged buttons are ignored. commit
		// writes the flag before returning.
		String key = (String) buttonView.getTag();
		if (!TextUtils.isEmpty(key)) {
			Editor editor = sp.edit();
			if (KEY_HIDE_PRE_INSTALL.equals(key)) {
				editor.putBoolean(KEY_HIDE_PRE_INSTALL, isChecked);
			} else if (KEY_HIDE_TIP_QRCODE.equals(key)) {
				editor.putBoolean(KEY_HIDE_TIP_QRCODE, isChecked);
			}
			editor.commit();
		}
	}

	@SuppressWarnings("deprecation")
	private void initDefaultQRCodeInfo() {
		// The system SSID is quoted, so quotes are stripped before display and comparison.
		if (null == wifi.getConnectionInfo().getSSID())
			return;
		String ssid = WiFiUtils.removeDoubleQuotes(wifi.getConnectionInfo().getSSID());
		txtSSID.setText(ssid);
		mEditSamsungSSID.setText(ssid);
		qrc = new QRCodeInfo();
		qrc.ssid = ssid;
		qrc.usr = "";

		// Without account info, a toast is shown and the screen closes after 2000 ms, with qrc.usr
		// left empty.
		if (null == app.getAccountInfo()) {
			showToast(R.string.error_accinfo);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
		} else {
			qrc.usr = app.getAccountInfo().getUsername();
			// The type is WPA when there is no saved-network list, or when the SSID matches a
			// saved network. Otherwise it keeps QRCodeInfo's own default.
			List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
			if (configs == null) {
				qrc.type = WifiCap.WPA;
				return;
			}
			for (WifiConfiguration conf : configs) {
				if (WiFiUtils.removeDoubleQuotes(conf.SSID).equals(ssid)) {
					qrc.type = WifiCap.WPA;
					break;
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public static void setImageSrc(ImageView iv, String url) {
		WindowManager wm = (WindowManager) iv.getContext().getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		IMAGE_MAX_WIDTH = metrics.widthPixels;
		IMAGE_MAX_HEIGHT = metrics.heightPixels;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = getImageScale(url);
		iv.setImageBitmap(BitmapFactory.decodeFile(url, opts));
		System.gc();
	}

	/**
	 * Reads the bounds only, then doubles the scale until both scaled sides are below the bounds.
	 * For example, 2000x3000 on 1080x1920 goes 1 to 2, since 1000 < 1080 and 1500 < 1920.
	 */
	private static int getImageScale(String url) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opts);
		int scale = 1;
		while (opts.outWidth / scale >= IMAGE_MAX_WIDTH || opts.outHeight / scale >= IMAGE_MAX_HEIGHT) {
			scale *= 2;
		}
		return scale;
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit path goes through finish, so pending setup messages are dropped here.
		cancelSetup();
		a_2.c();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// wifi and mSSIDEditable are set before super.onCreate. initUI reads both.
		wifi = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
		if (!wifi.isWifiEnabled()) {
			wifi.setWifiEnabled(true);// 设置为打开WIFI模块
		}
		mSSIDEditable = true;
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(scanRetsRecv, filter);

		// Registers for GVAP events so that bind pushes and lookup results reach onGvapEvent. It
		// is paired with removal in onDestroy.
		gvap = app.getGVAPService();
		gvap.addGvapEventListener(this);

		String source = a_2.a();
		dbg.i("com.mediatek.elian.SmartConnection.init=> " + source);
	}
}
