/*
 * Service that receives GVAP events through the listener stub returned by onBind and dispatches
 * them by event action and command. A share notice from another user builds a one-device list and
 * requests that device's status. The status reply triggers a request for device info. The info
 * reply hands the list to the application and opens the sharing-notice screen. Replies are matched
 * by the cseq tag KEY_NOTICE_SHARED, and cloud alarms are added to the account's alarm list. The
 * service records in shared preferences whether it is running, and after destruction keeps
 * broadcasting ACTION_RESET until that flag reads true again.
 */
package com.zaldefen.ulife;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Time;
import android.widget.Toast;

import com.zaldefen.ulife.data.AlarmInfo;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.data.DeviceUlifeInfo;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.gvap.GvapPackage;
import com.zaldefen.ulife.gvap.GvapXmlParser;
import com.zaldefen.ulife.ui.ActivityShowSharingNotice;
import com.zaldefen.ulife.ui.MainActivity;

public class NoticeService extends Service
{
	public final static String ACTION_RESET = "com.zaldefen.ulife.ui.NoticeService.ACTION.RESET";

	private IRemoteCommander mCmder;
	/**
	 * Device list for the newest share notice: created in handleSharedFromOther, filled by the
	 * status and info replies, then given to the application by showNoticeSharedActivity.
	 */
	private DeviceList notifyList;
	private Toast mToast;
	/**
	 * Holds the service weakly and delivers on the looper of the thread that constructs the
	 * service, so toasts are built there rather than on the calling thread.
	 */
	private MyHandler mUiHandler = new MyHandler(this);
	/**
	 * Serves both as the cseq tag on outgoing status requests and as the key handed to the
	 * application; replies carrying any other cseq are ignored by the two reply handlers.
	 */
	public static final String KEY_NOTICE_SHARED = "push_shared_dev";
	public static final String KEY_SVR_STARTED = "notifyservice_started";
	private static final int MSG_NEW_SHAREDDEV = 16;
	private static final int MSG_SHOW_MSG_BY_RESID = 17;
	private static final int MSG_SHOW_MSG_BY_STR = 19;

	// Keeps broadcasting a reset request until the service reports itself as started again
	Handler mRestarter = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A missing key reads as true, so the loop stops at once unless onDestroy has written
			// false.
			boolean bRunning = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(
					KEY_SVR_STARTED, true);
			if (bRunning == false)
			{
				sendBroadcast(new Intent(ACTION_RESET));
				// While the flag stays false, the broadcast is repeated on every check, 500 ms
				// apart.
				sendEmptyMessageDelayed(0, 500);
			}
			else
			{
				// Once the service has recorded itself running again, pending checks are dropped
				// and the loop ends.
				removeCallbacksAndMessages(null);
				mRestarter = null;
			}
		}
	};

	/**
	 * Clears any queued check so only one loop runs; the first check comes 300 ms after the call.
	 */
	private void mark2Restart()
	{
		mRestarter.removeCallbacksAndMessages(null);
		mRestarter.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Writes to the preferences file named after the package, which is the same file mRestarter
	 * reads.
	 */
	private void updateServiceState(boolean bRunning)
	{
		SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(KEY_SVR_STARTED, bRunning);

		try
		{
			ed.apply();
		}
		catch (Exception ex)
		{

		}
		finally
		{
			ed.commit();
		}
	}

	/**
	 * Posts to mUiHandler so the toast is shown on the handler's thread; the resource id travels
	 * in arg1.
	 */
	private void showToast(int resId)
	{
		Message m = Message.obtain(mUiHandler, MSG_SHOW_MSG_BY_RESID, resId, 0);
		m.sendToTarget();
	}

	/**
	 * The text travels in obj and is cast back to String in handleMessage.
	 */
	private void showToast(String content)
	{
		Message m = Message.obtain(mUiHandler, MSG_SHOW_MSG_BY_STR, content);
		m.sendToTarget();
	}

	private IRemoteGvapEventListener.Stub mGvapEventLtn = new IRemoteGvapEventListener.Stub()
	{
		public void onGvapEvent(GvapEvent evt)
		{
			handleGvapEvent(evt);
		}

		// Once the remote side hands over its commander, handleSharedFromOther sends status
		// requests through it instead of through the application.
		public void setRemoteCommander(IRemoteCommander commander)
		{
			NoticeService.this.setRemoteCommander(commander);
		}
	};

	protected void setRemoteCommander(IRemoteCommander commander)
	{
		mCmder = commander;
	}

	private void callOnScreen()
	{
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("KeyguardUnLock");
		keyguardLock.disableKeyguard();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "PowerManagermWakeLock");
		mWakeLock.acquire();
		mWakeLock.release();
	}

	/**
	 * A SERVER_REQUEST is a push carrying only a command and a package; the three OPERATION_
	 * actions are replies that also carry the original request. Any other action is ignored.
	 */
	protected void handleGvapEvent(GvapEvent evt)
	{
		switch (evt.getAction())
		{
			case SERVER_REQUEST:
			{
				GvapCommand cmd = evt.getCommandID();
				GvapPackage gvap = evt.attach();
				handleServicePushInfo(cmd, gvap);
			}
				break;
			case OPERATION_SUCCESS:
			{
				GvapCommand cmd = evt.getCommandID();
				GvapPackage req = evt.getRequest();
				GvapPackage resp = evt.attach();
				handleServiceResponseSuccess(cmd, req, resp);
			}
				break;
			case OPERATION_FAILED:
			{
				GvapCommand cmd = evt.getCommandID();
				GvapPackage req = evt.getRequest();
				GvapPackage resp = evt.attach();
				handleServiceResponseFailed(cmd, req, resp);
			}
				break;
			case OPERATION_TIMEOUT:
			{
				GvapCommand cmd = evt.getCommandID();
				GvapPackage req = evt.getRequest();
				GvapPackage resp = evt.attach();
				handleServiceResponseTimeout(cmd, req, resp);
			}
				break;
			default:
				break;
		}
	}

	private void handleServicePushInfo(GvapCommand cmd, GvapPackage gvap)
	{
		switch (cmd)
		{
			case CMD_NOTIFY_SHARE:
			{
				handleSharedFromOther(gvap);
			}
				break;
			case CMD_NOTIFY_ALARM:
				handleAlarmFromCloud(gvap);
				break;
			default:
				break;
		}
	}

	private void handleServiceResponseFailed(GvapCommand cmd, GvapPackage req, GvapPackage resp)
	{
		switch (cmd)
		{
			default:
				break;
		}
	}

	/**
	 * The GET_DEVSTATUS reply leads to a GET_DEVINFO request, and that reply finishes the
	 * share-notice chain.
	 */
	private void handleServiceResponseSuccess(GvapCommand cmd, GvapPackage req, GvapPackage resp)
	{
		switch (cmd)
		{
			case CMD_GET_DEVINFO:
				handleNewDevLstInfos(resp);
				break;
			case CMD_GET_DEVSTATUS:
				handleNewDevLstStatus(resp);
				break;
			default:
				break;
		}
	}

	private void handleServiceResponseTimeout(GvapCommand cmd, GvapPackage req, GvapPackage resp)
	{
		switch (cmd)
		{
			default:
				break;
		}
	}

	private void handleSharedFromOther(final GvapPackage gvap)
	{
		try
		{
			String did = gvap.getParam("did");
			String from = gvap.getParam("from");
			// A missing or non-numeric level makes parseInt throw, and the catch below then drops
			// the whole notice.
			int level = Integer.parseInt(gvap.getParam("level"));

			// Replaces the previous list so that only the newest shared device is pending.
			if (notifyList != null)
			{
				notifyList.clear();
				notifyList = null;
			}

			notifyList = new DeviceList();

			DeviceUlifeInfo udi = new DeviceUlifeInfo(did);
			udi.setSharedLevel(level);
			udi.setSharedFrom(from);
			notifyList.addByUlifeInfo(udi);

			// The commander, once the app has handed it over, sends the same request itself.
			if (mCmder == null)
				((AppData) getApplication()).getDeviceStatus(notifyList, KEY_NOTICE_SHARED);
			if (mCmder != null)
			{
				// Tagging the request with KEY_NOTICE_SHARED lets handleNewDevLstStatus recognise
				// its reply.
				RemoteCmd cmdStatus = new RemoteCmd(GvapCommand.CMD_GET_DEVSTATUS);
				cmdStatus.setCseq(KEY_NOTICE_SHARED);
				cmdStatus.setDeviceId(did);
				mCmder.onRemoteCommand(cmdStatus);
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * An alarm the cloud reports for a device (time in seconds since 1970) goes to the top of the
	 * account's alarm list, which ActionAlarmActivity shows.
	 */
	private void handleAlarmFromCloud(GvapPackage gvap)
	{
		try
		{
			Time t = new Time();
			// Seconds are scaled to milliseconds; for example, a time of 1500000000 becomes
			// 1500000000000 ms.
			t.set(Long.parseLong(gvap.getParam("time")) * 1000);
			((AppData) getApplication()).getAccountInfo().addAlarmInfo(
					new AlarmInfo(gvap.getParam("did"), gvap.getParam("name"), gvap.getParam("msg"), t));
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * For tagged replies, parses the status XML into notifyList, then asks the application for
	 * device info with the same tag; that reply arrives in handleNewDevLstInfos.
	 */
	private void handleNewDevLstStatus(final GvapPackage gvap)
	{
		try
		{
			String seq = gvap.getParam("cseq");
			if ((seq != null) && (KEY_NOTICE_SHARED.equals(seq)))
			{
				// Decodes the content bytes with the platform default charset.
				String content = new String(gvap.getContent());
				GvapXmlParser.parseDevInfo(content, notifyList);
				((AppData) getApplication()).getDeviceInfo(notifyList, KEY_NOTICE_SHARED);
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Last step of the chain: it merges the device info into notifyList and opens the notice
	 * screen.
	 */
	private void handleNewDevLstInfos(final GvapPackage gvap)
	{
		try
		{
			String seq = gvap.getParam("cseq");
			if ((seq != null) && (KEY_NOTICE_SHARED.equals(seq)))
			{
				String content = new String(gvap.getContent());
				GvapXmlParser.parseDevInfo(content, notifyList);
				showNoticeSharedActivity(getBaseContext());
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Called by MyHandler on its thread; a single Toast is reused, so new text replaces the text
	 * still on screen.
	 */
	final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_SHOW_MSG_BY_RESID:
			{
				if (mToast == null)
				{
					mToast = Toast.makeText(this.getBaseContext(), "", Toast.LENGTH_SHORT);
				}

				// setText with an int treats arg1 as a string resource id.
				mToast.setText(msg.arg1);
				mToast.show();
			}
				break;
			case MSG_SHOW_MSG_BY_STR:
			{
				if (mToast == null)
				{
					mToast = Toast.makeText(this.getBaseContext(), "", Toast.LENGTH_SHORT);
				}

				mToast.setText((String) msg.obj);
				mToast.show();
			}
				break;
			default:
				break;
		}
	}

	private void showNoticeSharedActivity(Context context)
	{
		// Nothing is shown when no share notice is pending or parsing left the list empty.
		if (notifyList == null || notifyList.getDeviceCount() == 0)
		{
			return;
		}

		((AppData) getApplication()).setNotifyList(notifyList);

		Intent intent = new Intent();
		intent.setClass(context, ActivityShowSharingNotice.class);
		// A new task is required when an activity is started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(intent);
	}

	private void showMainActivity(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every bind receives the same listener stub.
		return mGvapEventLtn;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Writing true ends any restart loop still pending from an earlier destruction at its next
		// check.
		updateServiceState(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The flag must be false before the loop starts, or the first check would stop it
		// immediately.
		updateServiceState(false);
		mark2Restart();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		mUiHandler.sendEmptyMessage(MSG_NEW_SHAREDDEV);

		return super.onStartCommand(intent, flags, startId);
	}
}
