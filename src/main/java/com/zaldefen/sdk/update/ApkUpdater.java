/*
 * Holds the update state in static fields, together with the entry points that use it. init must
 * run first, from an Application whose class carries AuRes; it stores that Application for the
 * static helpers and puts the check address into the shared AuConfig. checkVersion asks
 * UpdateService to check and shows a cancelable progress dialog until a receiver hears one of
 * three result broadcasts. checkVersionSilently sends the silent command with no UI. The path,
 * free-space and version helpers all read from the stored Application.
 */
package com.zaldefen.sdk.update;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaldefen.sdk.debug.dbg;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 我们的核心类
 * <p>
 * 内部是单例模式
 */
public class ApkUpdater {

	// 全局的Application
	static Application mApp = null;

	private static AuConfig mAuCfg = null;

	/**
	 * The receiver is registered on the Activity, and VersionReceiver unregisters it there on the
	 * first matching broadcast, provided the Activity is not finishing.
	 */
	public static void checkVersion(Activity ctx, int titleRes, int msgRes) {
		// 先下载版本校验信息
		Intent it = new Intent(ctx, UpdateService.class);
		it.putExtra(UpdateService.EXTRA_CMD, UpdateService.CMD_CHK_VER);
		ctx.startService(it);

		ProgressDialog dlgProgress = new ProgressDialog(ctx);
		dlgProgress.setTitle(titleRes);
		dlgProgress.setMessage(ctx.getString(msgRes));
		dlgProgress.setCancelable(true);
		dlgProgress.show();

		// 启动广播捕获进程
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpdateService.ACTION_NEW_VERSION);
		filter.addAction(UpdateService.ACTION_CHK_VERSION_FAILED);
		filter.addAction(UpdateService.ACTION_CHK_DISCARD);
		ctx.registerReceiver(new VersionReceiver(ctx, dlgProgress), filter);
	}

	/**
	 * Needs init first: mApp is null before then and the call fails with NullPointerException.
	 */
	public static void checkVersionSilently() {
		// 先下载版本校验信息
		Intent it = new Intent(mApp, UpdateService.class);
		it.putExtra(UpdateService.EXTRA_CMD, UpdateService.CMD_CHK_VER_SILENTLY);
		mApp.startService(it);
	}

	public static Application getApplication() {
		return mApp;
	}

	/**
	 * 获取当前缓存区域可用空间，单位 MiB
	 * 
	 * @param cacheDir
	 *            缓存文件夹
	 * @return
	 */
	public static long getCacheFreeSize(String cacheDir) {
		StatFs fsInfo = new StatFs(cacheDir);
		long availCount = fsInfo.getAvailableBlocks();
		long bytePerBlock = fsInfo.getBlockSize();
		// Free blocks times block size, shifted right 20 bits to whole MiB: 3000 free blocks of
		// 4096 bytes is 12,288,000 bytes, which gives 11.
		return (availCount * bytePerBlock) >> 20;
	}

	public static String getCachePath(PathTag tag) {
		String path = "";

		// Either branch yields root/package name/tag name/ with a trailing separator, so callers
		// append a file name directly. The root is external storage when mounted, otherwise the
		// app cache folder.
		if (isSdcardMounted()) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + mApp.getPackageName() + File.separator
					+ tag.name() + File.separator;
		} else {
			path = mApp.getCacheDir().getAbsolutePath() + File.separator
					+ mApp.getPackageName() + File.separator + tag.name()
					+ File.separator;
		}

		File dir = new File(path);
		// An empty string, not null, means the folder is missing and could not be made;
		// ApkDownloader checks for this.
		if (!dir.exists() && !dir.mkdirs()) {
			path = "";
		}

		return path;
	}

	/**
	 * Retrieves the {@link AuConfig} instance that contains your current
	 * configuration.
	 * <p>
	 * Caution: this configuration can be dynamically updated at any time.
	 * Therefore if you call this method several times, you might get several
	 * different values for the same option.
	 * 
	 * @return The current configuration
	 */
	public static AuConfig getConfig() {
		// Created on first use and then shared. If called before init it is built from a null
		// Application and carries no annotation values, and init keeps that same instance.
		if (mAuCfg == null) {
			if (mApp == null) {
				dbg.w("Calling ApkUpdater.getConfig() before ApkUpater.init() "
						+ "gives you an empty configuration instance. "
						+ "You might prefer calling ACRA.getNewDefaultConfig(Application) "
						+ "to get an instance with default values taken "
						+ "from a @ReportsCrashes annotation.");
			}
			mAuCfg = getNewDefaultConfig(mApp);
		}
		return mAuCfg;
	}

	/**
	 * Initialise a new instance of AuConfig, taking default values from a
	 * &#064;AuRes annotated class.
	 * 
	 * @param app
	 *            Your <code>Application</code> class, annotated with
	 *            &#064;AuRes
	 * @return an AuConfig instance with embedded configuration parameters from
	 *         the annotation
	 */
	public static AuConfig getNewDefaultConfig(Application app) {
		// getAnnotation returns null for a class without AuRes, which AuConfig handles the same
		// way as a null Application.
		if (app != null) {
			final Class<?> appClass = app.getClass();
			return new AuConfig(appClass
					.getAnnotation(AuRes.class));
		} else {
			return new AuConfig(null);
		}
	}

	public static int getVersionCode() {
		int version = -1;
		try {
			PackageManager manager = mApp.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mApp.getPackageName(), 0);
			version = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	public static String getVersionName() {
		String name = "";
		try {
			PackageManager manager = mApp.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mApp.getPackageName(), 0);
			name = info.versionName;
		} catch (NameNotFoundException e) {
		} catch (Exception e) {
		}

		return name;
	}

	/**
	 * //TODO 要放到哪个进程启动?
	 */
	public static void init(Application app, String url) {
		// A second call only logs; the first Application and address stay in place.
		if (mApp != null) {
			dbg.w("GosApi#init called more than once. Won't do anything more.");
			return;
		}
		mApp = app;
		
		//获取Application指定的注解
		mAu = mApp.getClass().getAnnotation(AuRes.class);
		
		// mApp is already stored at this point, so the helpers still work, but no check address is
		// set.
		if (mAu == null) {
			dbg.e("GosApi#init called but no ApkUpdater annotation on Application "
					+ mApp.getPackageName());
			return;
		}
		
		//如果只传了URL进来，则，进行赋值操作
		if (!TextUtils.isEmpty(url)) {
			getConfig().setUrlToCheckVer(url);
		}
	}

	private static AuRes mAu = null;

	public static boolean isSdcardMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets a new AuConfig instance to be used for the update configuration.
	 * <p>
	 * Caution: you should only use this method if you really know what you're
	 * doing. Otherwise, you should prefer updating a configuration retrieved
	 * with {@link #getConfig()}.
	 * 
	 * @param auConfig
	 *            The new AuConfig to use.
	 */
	public static void setConfig(AuConfig auConfig) {
		ApkUpdater.mAuCfg = auConfig;
	}

	public enum PathTag {
		download,//下载的加密的gz压缩包,用于升级
		snapshot,//抓拍的图片
		temp,//解压,用于缓冲区,这个文件夹需要定期去删除内容
		thumbs//缩略图

	}

	static class VersionReceiver extends BroadcastReceiver {

		/**
		 * Weak references keep a registered receiver from holding the Activity and dialog in
		 * memory.
		 */
		@SuppressWarnings("rawtypes")
		private WeakReference ctx = null;

		@SuppressWarnings("rawtypes")
		private WeakReference dlg = null;

		@SuppressWarnings("rawtypes")
		public VersionReceiver(Activity context, ProgressDialog prg) {
			ctx = new WeakReference(context);
			dlg = new WeakReference(prg);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (UpdateService.ACTION_NEW_VERSION.equals(intent.getAction())
					|| UpdateService.ACTION_CHK_VERSION_FAILED.equals(intent
							.getAction())
					|| UpdateService.ACTION_CHK_DISCARD.equals(intent.getAction())) {
				if (ctx != null && ctx.get() != null
						&& !((Activity) ctx.get()).isFinishing()) {
					try {
						((ProgressDialog) dlg.get()).dismiss();
					} catch (Exception e) {
					}
					
					try {
						((Activity) ctx.get()).unregisterReceiver(this);
					} catch (Exception e) {
					}
				}

				// 如果是验证被抛弃
				if (UpdateService.ACTION_CHK_DISCARD.equals(intent.getAction())) {
					if (ApkUpdater.mApp != null) {
						ApkUpdater.mApp.stopService(new Intent(ApkUpdater.mApp,
								UpdateService.class));
					}
				}
			}
		}
	}
}
