/*
 * Main screen that logs in to the GVAP cloud service, registers accounts, changes passwords and
 * shows the device lists. Requests go out through the GVAP service; every reply comes back as a
 * GvapEvent, is moved to the UI thread and is handled by command. After login the own and shared
 * lists are each fetched, and each list reply triggers a status request whose reply triggers an
 * info request, all parsed into the same DeviceList and shown through one adapter. The login
 * fragment is shown whenever the account is logged out.
 */
package com.zaldefen.ulife.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldefen.sdk.GosApi;
import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.NoticeService;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.data.DBHelper;
import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.gvap.GvapAction;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.gvap.GvapPackage;
import com.zaldefen.ulife.gvap.GvapXmlParser;
import com.zaldefen.ulife.guide.DeviceIdActivity;

import java.util.Map;

/**
 * 主界面: 登录, 注册, 修改密码, 设备列表和设置页.
 * 云端的回应经 GvapEvent 回到这里, 设备列表按 列表 -> 状态 -> 信息 的顺序取全.
 */
public class MainActivity extends FragmentActivity implements LoginFragment.OnLoginListener,
		GvapEvent.GvapEventListener, View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	/** cseq 标记: 回应属于自己的设备列表还是共享给我的列表 */
	private static final String SEQ_OWN = "own_devices";
	/**
	 * The shared-list command's enum name is reused as the cseq tag for status and info requests
	 * about shared devices.
	 */
	private static final String SEQ_SHARED = GvapCommand.CMD_GET_SHARED_DEVS.name();

	private AppData appData;
	private AccountInfo account;
	private ListView listDevices;
	private DeviceListAdapter adapter;
	private SetFragment setFragment;
	private RegisterFragment registerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		appData = (AppData) getApplication();
		appData.addActivity(this);
		GosApi.initApi(appData);
		appData.setDefaultGvapEventLtn(this);
		// Init and the notice service start only while the GVAP service is not yet initialised, so
		// a recreated activity reuses the running service.
		if (!appData.getGVAPService().isInit()) {
			appData.init();
			appData.startNoticeService();
		}
		appData.addDefaultGvapEventLtn();

		listDevices = (ListView) findViewById(R.id.list_devices);
		listDevices.setOnItemClickListener(this);
		int[] buttons = { R.id.btn_tab_devices, R.id.btn_tab_settings, R.id.btn_tab_register, R.id.btn_change_pwd };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		showLoggedIn(false);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(resetReceiver, new IntentFilter("com.zaldefen.ulife.ACTION.reset_main"));
	}

	/** Wifi.gotoLoginPage, displayApCam: 注销, 回到登录页 */
	private final BroadcastReceiver resetReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			appData.getGVAPService().logout();
			if (account != null) {
				account.setLogined(false);
			}
			showLoggedIn(false);
		}
	};

	/** 播放器退出时存下的缩略图 (snapshot/<id>.jpg) */
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// The adapter exists only after the first successful login.
			adapter.updateDeviceData();
		}
	}

	/** 从添加设备回来 (DevInstaller, GuideSetActivity): 新设备要出现在列表里 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (account != null && account.isLogined()) {
			refreshDeviceList();
			showDeviceList();
		}
	}

	@Override
	protected void onDestroy() {
		appData.rmDefaultGvapEventLtn();
		unregisterReceiver(resetReceiver);
		super.onDestroy();
	}

	private void showFragment(Fragment fragment) {
		listDevices.setVisibility(View.GONE);
		findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
		// commitAllowingStateLoss lets this replace run even after the activity's state was saved,
		// for example when a reply is handled while the activity is in the background, instead of
		// throwing.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
	}

	private void showDeviceList() {
		findViewById(R.id.fragment_container).setVisibility(View.GONE);
		listDevices.setVisibility(View.VISIBLE);
	}

	private void showLoggedIn(boolean logined) {
		int in = logined ? View.VISIBLE : View.GONE;
		findViewById(R.id.btn_tab_devices).setVisibility(in);
		findViewById(R.id.btn_tab_settings).setVisibility(in);
		findViewById(R.id.btn_change_pwd).setVisibility(in);
		// The register tab works the other way round: it is shown only while logged out.
		findViewById(R.id.btn_tab_register).setVisibility(logined ? View.GONE : View.VISIBLE);
		if (logined) {
			showDeviceList();
		} else {
			showFragment(new LoginFragment());
		}
	}

	private void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private void showError(int titleResId, GvapPackage resp) {
		// A null reply means no answer came back, so the timeout text is shown.
		String msg = resp != null ? resp.getDescription() : getString(R.string.opt_timeout);
		LoginFragment.ErrorAlertDialogFragment.newInstance(titleResId, msg).show(getSupportFragmentManager(), "error");
	}

	public void onLoginClicked(AccountInfo account) {
		dbg.i("login: " + account.getUsername());
		this.account = account;
		toast(R.string.userlogining);
		appData.getGVAPService().login(account);
	}

	public void onRegisterClicked(AccountInfo account) {
		toast(R.string.registerring);
		appData.getGVAPService().register(account);
	}

	public void onChangePwdClicked(String oldPassword, String newPassword) {
		// Needs a logged-in account; the stored username is paired with the old password the user
		// typed.
		AccountInfo acc = new AccountInfo(account.getUsername(), oldPassword);
		toast(R.string.changingpassword);
		appData.getGVAPService().changePassword(acc, newPassword);
	}

	public boolean isCurrentUserNeedPush() {
		// The database is opened and closed on each call.
		DBHelper db = new DBHelper(this);
		boolean need = db.isPushEnabled(appData.getAccountInfo().getUsername());
		db.close();
		return need;
	}

	/** 重新读取自己的和共享给我的设备 */
	void refreshDeviceList() {
		appData.getGVAPService().getDeviceList();
		// The two replies arrive separately through onGvapEvent and are told apart by command.
		appData.getGVAPService().getSharedDevices();
	}

	public void onGvapEvent(final GvapEvent evt) {
		// Events may arrive on service threads, so all handling is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				handleGvapEvent(evt);
			}
		});
	}

	void handleGvapEvent(GvapEvent evt) {
		GvapCommand cmd = evt.getCommandID();
		GvapPackage resp = evt.attach();
		boolean ok = evt.getAction() == GvapAction.OPERATION_SUCCESS;
		// Only results and connection failures go on; every other action is dropped, and only
		// OPERATION_SUCCESS counts as ok.
		switch (evt.getAction()) {
		case OPERATION_SUCCESS:
		case OPERATION_FAILED:
		case OPERATION_TIMEOUT:
		case CONNECT_FAILED:	// 连不上云端: 同超时 (DeviceSetActivity)
		case CONNECT_TIMEOUT:
		case CONNECTION_RESET:
			break;
		default:
			return;
		}
		switch (cmd) {
		case CMD_LOGIN:
			if (ok) {
				account.setLogined(true);
				// Each login starts with an empty shared list, and the adapter is rebuilt over
				// both lists.
				account.setSharedList(new DeviceList());
				appData.setAccountInfo(account);
				adapter = new DeviceListAdapter(this, account.getDevList(), account.getSharedList(), this);
				listDevices.setAdapter(adapter);
				showLoggedIn(true);
				// Starts the list, status and info chain for both lists.
				refreshDeviceList();
			} else {
				showError(R.string.loginFail, resp);
			}
			break;
		case CMD_REGISTER:
			if (ok) {
				toast(R.string.registersuccess);
				if (registerFragment != null) {
					registerFragment.saveAccount();
				}
				// After registering, the login page is shown again instead of logging in.
				showLoggedIn(false);
			} else {
				showError(R.string.registerfailed, resp);
			}
			break;
		case CMD_CHANGE_PASSWORD:
			if (ok) {
				// The new password is read from the request that was sent, not from the reply.
				account.setPassword(evt.getRequest().getParam("password_new"));
				toast(R.string.changepasswordsuccess);
				showDeviceList();
			} else {
				showError(R.string.changepasswordfailed, resp);
			}
			break;
		case CMD_GET_DEVLIST:
		case CMD_GET_SHARED_DEVS:
		case CMD_GET_DEVSTATUS:
		case CMD_GET_DEVINFO:
			// ok is tested first, so a failed reply never reaches resp; replies tagged with the
			// notice service's cseq are skipped, and replies that arrive after logout are ignored.
			if (ok && account != null && account.isLogined() && !NoticeService.KEY_NOTICE_SHARED.equals(resp.getParam("cseq"))) {
				onDeviceListReply(cmd, resp);
			}
			break;
		default:
			break;
		}
	}

	/** 列表 -> 状态 -> 信息, 每步解析进对应的 DeviceList */
	private void onDeviceListReply(GvapCommand cmd, GvapPackage resp) {
		// A status or info reply belongs to the shared list only when its cseq is SEQ_SHARED; for
		// example, a CMD_GET_DEVSTATUS reply tagged own_devices goes to the own list.
		boolean shared = cmd == GvapCommand.CMD_GET_SHARED_DEVS || SEQ_SHARED.equals(resp.getParam("cseq"));
		DeviceList list = shared ? account.getSharedList() : account.getDevList();
		String content = resp.getContent() == null ? "" : new String(resp.getContent());
		if (cmd == GvapCommand.CMD_GET_DEVLIST || cmd == GvapCommand.CMD_GET_SHARED_DEVS) {
			// List replies clear the list first, so removed devices disappear; status and info
			// replies merge into the existing entries.
			list.clear();
		}
		GvapXmlParser.parseDevInfo(content, list);
		if (cmd == GvapCommand.CMD_GET_DEVLIST || cmd == GvapCommand.CMD_GET_SHARED_DEVS) {
			if (list.getDeviceCount() > 0) {
				// An empty list ends the chain here; otherwise status is requested with the list's
				// cseq tag. The info reply starts no further request.
				appData.getGVAPService().getDeviceStatus(list, shared ? SEQ_SHARED : SEQ_OWN);
			}
		} else if (cmd == GvapCommand.CMD_GET_DEVSTATUS) {
			appData.getGVAPService().getDeviceInfo(list, shared ? SEQ_SHARED : SEQ_OWN);
		}
		adapter.updateDeviceData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab_devices:
			showDeviceList();
			break;
		case R.id.btn_tab_settings:
			showFragment(setFragment = new SetFragment());
			// Runs the replace now so the fragment is attached before setLoginState is called on
			// it.
			getSupportFragmentManager().executePendingTransactions();
			setFragment.setLoginState(account.getUsername());
			break;
		case R.id.btn_tab_register:
			showFragment(registerFragment = new RegisterFragment());
			break;
		case R.id.btn_change_pwd:
			showFragment(new ChangePasswordFragment());
			break;
		case R.id.button_new_camera:
			startActivity(new Intent(this, DevInstaller.class));
			break;
		case R.id.button_add_by_id:
			startActivity(new Intent(this, DeviceIdActivity.class));
			break;
		case R.id.button_exit:
			appData.getGVAPService().logout();
			appData.getAccountInfo().setLogined(false);
			appData.exit();
			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listDevices) {
			// Adapter items are maps that hold the Device under the key "device".
			Device dev = (Device) ((Map) adapter.getItem(position)).get("device");
			if (dev != null) {
				// A device counts as shared when the shared list's entry with its id is this very
				// object.
				openPlayer(dev, account.getSharedList().getDevice(dev.getID()) == dev);
			}
			return;
		}
		// Clicks from any other list choose by position: 0 refreshes and shows the devices, 1
		// opens alarms, 2 opens About.
		switch (position) {
		case 0:
			refreshDeviceList();
			showDeviceList();
			break;
		case 1:
			startActivity(new Intent(this, ActionAlarmActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			break;
		}
	}

	private void openPlayer(Device dev, boolean isShared) {
		Intent intent = new Intent(this, PlayerActivity.class);
		intent.putExtra("is_shared", isShared);
		intent.putExtra("id", dev.getID());
		intent.putExtra("url", dev.getPlayURL());
		intent.putExtra("title", dev.getUlifeInfo().getDeviceName());
		intent.putExtra("name", dev.getUlifeInfo().getDeviceName());
		// state is true only for status 2.
		intent.putExtra("state", dev.getUlifeInfo().getStatus() == 2);
		// Without local info the version is empty.
		intent.putExtra("version", dev.getLocalInfo() != null ? dev.getLocalInfo().getCameraVer() : "");	// the settings screens split it
		startActivity(intent);
	}

	/** 推送开关 (设置页) */
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (setFragment != null) {
			// The switch state reaches the settings page only once that page has been opened.
			setFragment.recoverySwitchState(checked);
		}
	}
}
