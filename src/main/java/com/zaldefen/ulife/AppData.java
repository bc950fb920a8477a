/*
 * Holds application-wide state: on process start it builds the shared guest account, device lists,
 * GVAPService and LocalService, a UI handler for toasts, and a group-to-device-list map, and picks
 * a working folder on external storage. init() must be called later to wire and start the two
 * services. Listeners added through addGvapEventListener are attached to GVAPService and also
 * remembered, so init() can re-attach them before start. The stream service is built lazily from
 * the URL and parameters set earlier, and is closed and reopened when a media data error is
 * reported. startNoticeService binds NoticeService, hands it a commander that forwards device
 * queries to GVAPService, and relays each GVAP event to it.
 */
package com.zaldefen.ulife;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.data.Group;
import com.zaldefen.ulife.gvap.GVAPService;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.gvap.GvapEvent.GvapEventListener;
import com.zaldefen.ulife.gvap.LocalService;
import com.zaldefen.ulife.media.MediaStreamer.MediaEvent;
import com.zaldefen.ulife.media.MediaStreamer.MediaEventListener;
import com.zaldefen.ulife.media.TransmitStreamService;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * 共享信息数据,列表
 */
@ReportsCrashes(
					formKey = "",
					resToastText = R.string.crash_toast_text,
					resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
					resDialogIcon = R.drawable.ic_launcher,
					resDialogText = R.string.crash_dialog_text, resDialogTitle = R.string.app_name,
					resDialogOkToast = R.string.crash_dialog_ok_toast,
					mode = ReportingInteractionMode.DIALOG,
					customReportContent = { ReportField.APP_VERSION_CODE,
							ReportField.APP_VERSION_NAME,
							ReportField.ANDROID_VERSION,
							ReportField.PHONE_MODEL,
							ReportField.CUSTOM_DATA,
							ReportField.STACK_TRACE,
							ReportField.LOGCAT,
							ReportField.USER_IP })
public class AppData extends Application implements MediaEventListener {
	public static final String XG_PUSH_APP_NAME = "qqicn";

	public static final boolean debuggable = false;

	public static final boolean IS_UL = true;

	public static final boolean HOST_SELETABLE = true;
	public static final boolean HOST_CN_DEFAULT = true;

	public static final String PWD_TEST = "123456";
	public static final String USR_TEST = "user002";

	public static final boolean CAM_CFG_ENABLE_TIMESETTING = false;
	public static final boolean CAM_SETUP_REMOVE_QRCODE_UI = true;

	public static final boolean ENABLE_STREAM_BYTES_COUNTER = true;

	// Source URL for the stream service; it is read only when getTransmitStreamService first
	// builds that service.
	private String szURL;
	private boolean reLogin = false;

	// Handed to TransmitStreamService when it is constructed; assigning a new map through
	// setStreamParams afterwards does not change the reference the built service already received.
	Map streamParams;

	// Listeners added through addGvapEventListener, kept so that init() can attach every one of
	// them to gvapService before it starts.
	private ArrayList mGvapListeners;
	// Default listener attached and detached on its own through the methods below; it is not kept
	// in mGvapListeners, so init() does not re-attach it.
	private GvapEventListener mGvapEventLtn;

	private List guideActivityList = new LinkedList();// 引导页的Activity堆栈。

	// Static so getWorkingPath can be called without the Application instance; onCreate sets it
	// with a trailing separator.
	public static String workingPath;

	public static String getWorkingPath() {
		return workingPath;
	}

	private AccountInfo userAccount;
	private DeviceList pubList;
	private DeviceList localList;
	private DeviceList notifyList;
	private GVAPService gvapService;
	private LocalService localService;
	private TransmitStreamService transmitStreamService;
	private AppHandler mUiHandler;
	// Device lists keyed by group ID, written by addPubList and read by getDevList.
	private Map mapGroPublist;

	@Override
	public void onCreate() {
		super.onCreate();
		mGvapListeners = new ArrayList();

		// Gui.Opt posts its toasts to this handler, so it is created before Gui is initialised; it
		// is bound to the thread running onCreate, which is the main thread.
		mUiHandler = new AppHandler();

		Gui.Opt.init(this, mUiHandler);
		Wifi.Opt.init(this);

		// Installs the crash reporter configured by the @ReportsCrashes annotation on this class:
		// dialog mode with the listed report fields.
		ACRA.init(this);

		// Starts as a guest account until setAccountInfo replaces it.
		userAccount = new AccountInfo("guest", "guest");
		pubList = new DeviceList();
		localList = new DeviceList();
		// Both services are only constructed here; init() wires them to their lists and listeners
		// and starts them.
		gvapService = new GVAPService();
		localService = new LocalService();
		mapGroPublist = Collections.synchronizedMap(new HashMap());

		// When external storage is not mounted, workingPath is left unset and getWorkingPath
		// returns whatever it held before, possibly null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardPath = Environment.getExternalStorageDirectory();
			// For example, an external directory /sdcard and app name Foo give /sdcard/Foo/.
			workingPath = (sdcardPath.getAbsolutePath() + File.separator)
					+ getString(R.string.app_name) + File.separator;
			dbg.i("working path=" + workingPath);
		}
	}

	/** 记录Activity, 退出时统一关闭 */
	public void addActivity(Activity activity) {
		// Soft references let a finished activity be collected even while it is still listed.
		guideActivityList.add(new SoftReference(activity));
	}

	/** 退出系统 */
	public void exit() {
		// Finishes each activity that can still be reached, skipping null or collected entries.
		// The list is not cleared, so a later call walks the same entries again.
		for (int i = 0; i < guideActivityList.size(); i++) {
			SoftReference softReference = (SoftReference) guideActivityList
					.get(i);

			if (softReference != null && softReference.get() != null) {
				((Activity) softReference.get()).finish();

			}
		}
	}

	/** 判断某个设备是否无音频 **/
	public static boolean isDeviceWithoutAudio(String devID) {
		// A null ID counts as having audio. Otherwise the result is true only for IDs that begin
		// with one of the two fixed prefixes.
		if (devID == null) {
			return false;
		}
		return devID.startsWith("762635923") || devID.startsWith("762635922");
	}

	public void setStreamParams(Map param) {
		streamParams = param;
	}

	/** 处理码流异常消息 */
	public void OnMediaDataException(MediaEvent me) {
		dbg.d("appData OnMediaDataException");

		// Restarts the stream by closing and reopening the same service object; nothing happens if
		// the service has not been built yet.
		if (transmitStreamService != null) {
			transmitStreamService.close();
			transmitStreamService.open();
		}

	}

	public void setURL(String url) {
		szURL = url;
	}

	public TransmitStreamService getTransmitStreamService() {
		// Created lazily on the first call after setURL, using szURL and streamParams as they are at
		// that moment; returns null while szURL is unset.
		if (transmitStreamService == null && szURL != null) {
			transmitStreamService = new TransmitStreamService(szURL, streamParams);
		}

		return transmitStreamService;
	}

	// Replaces the cached service. Passing null lets the next getTransmitStreamService build a
	// fresh one, provided a URL is set.
	public void setTransmitStreamService(
			TransmitStreamService media_service) {
		transmitStreamService = media_service;
	}

	// Returns true only if local init, GVAP init, listener re-attachment and start all finish
	// without throwing. Any exception is logged and gives false, even though earlier steps may
	// already have run.
	public boolean init() {
		boolean ok = false;
		try {
			localService.init(localList);

			gvapService.init(AppData.this);

			// 加入之前的所有监听
			for (GvapEventListener l : (ArrayList<GvapEventListener>) mGvapListeners) {
				gvapService.addGvapEventListener(l);
			}
			// start runs only after every remembered listener has been attached.
			gvapService.start();
			ok = true;
		} catch (Exception e) {
			dbg.e(e);
		}
		return ok;
	}

	/** 通知服务: 启动并绑定, 云端推送经它转成共享通知 */
	public void startNoticeService() {
		// startService keeps NoticeService running apart from the binding; bindService with
		// BIND_AUTO_CREATE then delivers its binder to mNoticeConn.
		startService(new Intent(this, NoticeService.class));
		bindService(new Intent(this, NoticeService.class), mNoticeConn, BIND_AUTO_CREATE);
	}

	/** NoticeService 的命令在这里经 gvapService 发出 (cseq 随请求回来) */
	private final IRemoteCommander.Stub mCommander = new IRemoteCommander.Stub() {
		// Only the two command IDs below are handled; any other ID is ignored.
		public void onRemoteCommand(RemoteCmd cmd) {
			if (cmd.getCommandId() == GvapCommand.CMD_GET_DEVSTATUS) {
				gvapService.getDeviceStatus(cmd.getDeviceId(), cmd.getCseq());
			} else if (cmd.getCommandId() == GvapCommand.CMD_GET_DEVINFO) {
				gvapService.getDeviceInfo(cmd.getDeviceId(), cmd.getCseq());
			}
		}
	};

	/** 绑定后: 交出命令接口, 并把云端事件转给服务 */
	private final ServiceConnection mNoticeConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface gives the local object when NoticeService runs in this process and a
			// proxy otherwise; it returns null only for a null binder.
			final IRemoteGvapEventListener ltn = IRemoteGvapEventListener.Stub.asInterface(service);
			if (ltn == null) {
				return;
			}
			try {
				ltn.setRemoteCommander(mCommander);
			} catch (Exception e) {
				dbg.e(e);
			}
			// Goes through addGvapEventListener, so the relay is also remembered and re-attached
			// by init(). Each connection adds another relay.
			addGvapEventListener(NoticeService.class.getSimpleName(), new GvapEventListener() {
				public void onGvapEvent(GvapEvent event) {
					try {
						// A failing remote call is logged for that event alone and is not thrown
						// back into gvapService.
						ltn.onGvapEvent(event);
					} catch (Exception e) {
						dbg.e(e);
					}
				}
			});
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	// Shuts down the local service and then the GVAP service; the stream service and the notice
	// binding are left as they are.
	public void release() {
		localService.release();
		gvapService.release();
	}

	// Attaches whatever setDefaultGvapEventLtn last stored, so that setter must be called first.
	public void addDefaultGvapEventLtn() {
		gvapService.addGvapEventListener(mGvapEventLtn);
	}

	public void setDefaultGvapEventLtn(GvapEventListener l) {
		mGvapEventLtn = l;
	}

	public void rmDefaultGvapEventLtn() {
		gvapService.removeGvapEventListener(mGvapEventLtn);
	}

	public void addGvapEventListener(String from, GvapEventListener l) {
		dbg.i("call from: " + from);
		gvapService.addGvapEventListener(l);

		// always auto added listener
		mGvapListeners.add(l);
	}

	// Removes the listener both from the remembered list and from the live service, so init() will
	// not re-attach it.
	public void rmGvapEventListener(GvapEventListener l) {
		mGvapListeners.remove(l);
		gvapService.removeGvapEventListener(l);
	}

	public AccountInfo getAccountInfo() {
		return userAccount;
	}

	public void setAccountInfo(AccountInfo acc) {
		userAccount = acc;
	}

	public DeviceList getPublicList() {
		return pubList;
	}

	public void setNotifyList(DeviceList list) {
		notifyList = list;
	}

	public DeviceList getNotifyList() {
		return notifyList;
	}

	public boolean isReLogin() {
		return reLogin;
	}

	public void setReLogin(boolean reLogin) {
		this.reLogin = reLogin;
	}

	public DeviceList getLocalList() {
		return localList;
	}

	public GVAPService getGVAPService() {
		return gvapService;
	}

	public LocalService getLocalService() {
		return localService;
	}

	public void getDeviceStatus(DeviceList list, String cseq) {
		try {
			gvapService.getDeviceStatus(list, cseq);
		} catch (Exception e) {
			dbg.e("failed: " + e);
		}
	}

	public void getDeviceInfo(DeviceList list, String cseq) {
		try {
			gvapService.getDeviceInfo(list, cseq);
		} catch (Exception e) {
			dbg.e("failed: " + e);
		}
	}

	// Returns null for a group that was never passed to addPubList.
	public DeviceList getDevList(String groupId) {
		return (DeviceList) mapGroPublist.get(groupId);
	}

	public void addPubList(Group group,
			String fatherid) {
		// A group already in the map keeps its existing list, and the new fatherid is ignored.
		if (!mapGroPublist.containsKey(group.getGroupID())) {

			DeviceList list = new DeviceList();
			list.setParentGroup(group);
			String parentGroupId = group.getGroupID();// 将父类ID
															// 作为key

			if (fatherid != null) {
				list.setGrandParent_group(fatherid);
			}

			synchronized (AppData.this) {
				mapGroPublist.put(parentGroupId, list);
			}
		}
	}

	/**
	 * 全局的消息传递处理
	 */
	public static class AppHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

}
