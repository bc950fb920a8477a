/*
 * Runs either a version check or an APK download on a background thread, chosen by the "cmd" extra
 * of each start intent. Results come back as broadcasts, toasts, a progress notification and a
 * hand-off to the system installer. When a check finds a newer version, the service broadcasts it
 * and opens VersionCheckResultActivity, whose confirm button starts this service again with the
 * download command. The downloader's callbacks drive the notification, and startNotification must
 * create it before any progress update uses mNotification. A finished file goes to the installer
 * only when its MD5 matches the server's value.
 */
package com.zaldefen.sdk.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zaldefen.sdk.debug.dbg;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class UpdateService extends Service
{
   public static final String EXTRA_CMD = "cmd";
   public static final String CMD_CHK_VER = "check_version";
   public static final String CMD_DOWNLOAD_APK = "download_apk";
   public static final String CMD_CHK_VER_SILENTLY = "check_version_silently";
   public static final String EXTRA_VERSION_INFO = "ver_info";
   public static final String EXTRA_ERR_CODE = "err_code";
   public static final String ACTION_CHK_VERSION_FAILED = "com.zaldefen.sdk.update.ACTION.chk_ver_failed";
   public static final String ACTION_NEW_VERSION = "com.zaldefen.sdk.update.ACTION.new_version";
   public static final String ACTION_CHK_DISCARD = "com.zaldefen.sdk.update.ACTION.chk_discard";
   
   /**
    * The create, progress and cancel calls all use this one id, so they all act on the same
    * notification.
    */
   private static final int ID_NOTIFICATION = 0x10;
   
   NotificationManager mNotificationManager;
   Notification mNotification;
   Toast toast;
   
   /**
    * onStartCommand sets this before the checker thread starts, and onError reads it on that
    * thread. When true, a failed or up-to-date check still broadcasts but shows no toast.
    */
   boolean checkVerSilently = false;
   
   /**
    * Created with the service instance, so every posted Runnable runs on the looper of the thread
    * that built the service.
    */
   Handler uiHandler = new Handler();

   @Override
   public IBinder onBind(Intent intent)
   {
      return null;
   }
   
   private void checkVersion() {
   	new Thread(new VersionChecker(new VersionChecker.Callback() {
			@Override
			public void onNewVersion(VersionInfo info) {
				dbg.e("deal with: "+info);
				Intent intent = new Intent(ACTION_NEW_VERSION);
				intent.putExtra(EXTRA_VERSION_INFO, info);
				sendBroadcast(intent);
				
				Intent in = new Intent(UpdateService.this, VersionCheckResultActivity.class);
				in.putExtra(EXTRA_VERSION_INFO, info);
				// NEW_TASK is needed because the activity is started from a Service context rather
				// than from an activity.
				in.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
			}
			@Override
			public void onError(byte errCode) {
				dbg.e("version_check_ret: "+VersionInfo.ErrorCode.parse(errCode).DESC);
				Intent intent = new Intent(ACTION_CHK_VERSION_FAILED);
				intent.putExtra(EXTRA_ERR_CODE, errCode);
				sendBroadcast(intent);
				
				// ERR_CURRENT_NEWEST also arrives here, so a manual check that finds nothing newer
				// shows the txtNoValidVersion text.
				if (!checkVerSilently)
				showToast(ApkUpdater.getConfig().txtNoValidVersion());
			}
		}, ApkUpdater.getVersionName()))
   	.start();
   }
   
   /**
    * Streams the file in 1024-byte chunks into an MD5 digest and returns 32 uppercase hex
    * characters. It returns null when the path is not a regular file or when digest setup or
    * reading throws.
    */
   public static String getFileMD5(File file) {
   	if (!file.isFile()) {
   		return null;
   	}
   	MessageDigest digest = null;
   	byte buffer[] = new byte[1024];
   	int len;
   	try {
   		digest = MessageDigest.getInstance("MD5");
   		try (FileInputStream in = new FileInputStream(file)) {
   			while ((len = in.read(buffer, 0, 1024)) != -1) {
   				digest.update(buffer, 0, len);
   			}
   		}
   	} catch (Exception e) {
   		e.printStackTrace();
   		return null;
   	}
   	return toHexString(digest.digest());
   }

   /**
    * Each byte becomes two characters, high nibble first: the byte 0xFF (-1) gives "FF". Masking
    * with 0xf0 before the shift drops the sign bits that int promotion adds, which keeps the index
    * in 0..15.
    */
   public static String toHexString(byte[] data) {
       final char[] dec = new char[] {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
       final StringBuilder sb = new StringBuilder(data.length * 2);
       for (int i=0; i<data.length; i++) {
           sb.append(dec[(data[i] & 0xf0) >>> 4]);
           sb.append(dec[data[i] & 0xf]);
       }
       return sb.toString();
   }

   
   final void installApk(String filePath, String md5Sum)
   {
   	File apkFile = new File(filePath);
   	String localSum = getFileMD5(apkFile);
   	// The comparison ignores case because getFileMD5 returns uppercase. A null md5Sum or an
   	// unreadable file fails this check, and the user sees txtDownloadFileInvalid instead of the
   	// installer.
   	if (localSum != null && localSum.equalsIgnoreCase(md5Sum)) {
   		Intent apkIntent = new Intent(Intent.ACTION_VIEW);
   		apkIntent.setDataAndType(
   				Uri.fromFile(apkFile), 
   				"application/vnd.android.package-archive");
   		apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		startActivity(apkIntent);
   		stopSelf();
   	} else showToast(ApkUpdater.getConfig().txtDownloadFileInvalid());
   }
   
   @Override
   public void onCreate()
   {
   	super.onCreate();
   	dbg.e("create notification");
   	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
   	// Every path returns the superclass result. A null intent, a missing or empty cmd, or an
   	// unrecognised cmd does nothing, and the match ignores case.
   	if (intent == null) {
   		return super.onStartCommand(intent, flags, startId);
   	} else if (!intent.hasExtra(EXTRA_CMD)) {
   		return super.onStartCommand(intent, flags, startId);
   	}
   	String cmd = intent.getStringExtra(EXTRA_CMD);
   	if (TextUtils.isEmpty(cmd)) {
   		return super.onStartCommand(intent, flags, startId);
   	}
   	dbg.e("cmd="+cmd);
   	if (CMD_CHK_VER.equalsIgnoreCase(cmd)) {
   		checkVerSilently = false;
   		checkVersion();
   	} else if (CMD_CHK_VER_SILENTLY.equalsIgnoreCase(cmd)) {
   		checkVerSilently = true;
   		checkVersion();
   	} else if (CMD_DOWNLOAD_APK.equalsIgnoreCase(cmd)) {
   		VersionInfo info = intent.getParcelableExtra(EXTRA_VERSION_INFO);
   		startDownloadNewApk(info);
   	}
   	return super.onStartCommand(intent, flags, startId);
   }
   
   /**
    * One Toast is reused, so a new message replaces the previous text instead of queuing a second
    * toast.
    */
   private void showToast(final int resId) {
   	uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(UpdateService.this, "", Toast.LENGTH_SHORT);
				}
				toast.setText(resId);
				toast.show();
			}
		});
   }
   private void showToast(final String msg) {
   	uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(UpdateService.this, "", Toast.LENGTH_SHORT);
				}
				toast.setText(msg);
				toast.show();
			}
		});
   }
   
   private void startDownloadNewApk(VersionInfo versionInfo) {
   	dbg.e("begin download->"+versionInfo);
   	new Thread(new ApkDownloader(this, versionInfo, new ApkDownloader.Callback() {
			@Override
			public void onStopNotification() {
				mNotificationManager.cancel(ID_NOTIFICATION);
			}
			@Override
			public void onStartNotification() {
				startNotification();
			}
			@Override
			public void onProgressUpdate(int percent) {
				dbg.e("persent="+percent);
				// Shows, for example, "42%" in the title view. This relies on onStartNotification
				// having already set mNotification. At 100 the notification is posted one last
				// time and then cancelled.
				mNotification.contentView.setTextViewText(
						ApkUpdater.getConfig().idNotifyTitle(), percent+"%");
				if (ApkUpdater.getConfig().idNotifyProgress() != 0) {
					mNotification.contentView.setProgressBar(
							ApkUpdater.getConfig().idNotifyProgress(), 100, percent, false);
				}
				mNotificationManager.notify(ID_NOTIFICATION, mNotification);
				if (percent == 100) {
					mNotificationManager.cancel(ID_NOTIFICATION);
				}
			}
			@Override
			public void onError(int errCode) {
				dbg.e("errCode="+errCode);
				// The cancel is posted through uiHandler, so it runs on the handler's thread
				// rather than the downloader's.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						mNotificationManager.cancel(ID_NOTIFICATION);
					}
				});
				showToast(ApkUpdater.getConfig().txtDownloadFailed());
			}
			@Override
			public void onDownloadComplete(String filePath, String md5Sum) {
				installApk(filePath, md5Sum);
			}
		})).start();
   }
   
   final void startNotification() {
   	@SuppressWarnings("deprecation")
		Notification notification = new Notification(
   			ApkUpdater.getConfig().iconNotify(), 
   			null,
   			System.currentTimeMillis());
   	// FLAG_AUTO_CANCEL removes the notification when the user taps it.
   	notification.flags = Notification.FLAG_AUTO_CANCEL;
   	
   	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
   	notification.contentView = new RemoteViews(getPackageName(), ApkUpdater.getConfig().layoutNotify());
   	
   	mNotification = notification;
   	mNotificationManager.notify(ID_NOTIFICATION, mNotification);
   }
   
}
