/*
 * Shows the expected setup: an Application subclass carries the AuRes annotation, naming string
 * resources the updater reads through AuConfig. In onCreate it calls ApkUpdater.init with the
 * version-check address. Without the annotation, init logs an error and stores no address.
 */
package com.zaldefen.sdk.update;

import android.app.Application;

import com.zaldefen.ulife.R;

/**
 * 我们的自定义应用
 * 
 */
@AuRes(txtVersionCheck = R.string.au_version_check,
		txtNewVersionFound = R.string.au_new_version_found,
		txtVersionName = R.string.au_version_name,
		txtLocalVersionName = R.string.au_local_version_name,
		txtNewVersionDescription = R.string.au_new_version_description,
		txtDownloadConfirm = R.string.au_download_confirm,
		txtDownloadFailed = R.string.au_download_failed,
		txtDownloadFileInvalid = R.string.au_download_file_invalid,
		txtNoValidVersion = R.string.au_no_valid_version)
public class A_demo extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		//初始化检查更新
		ApkUpdater.init(this, "https://www.baidu.com/apk_check_version.json");
	}
}
