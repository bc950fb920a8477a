package com.zaldefen.sdk.update;

import android.app.Application;

/**
 * 我们的自定义应用
 * 
 */
@AuRes
public class A_demo extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		//初始化检查更新
		ApkUpdater.init(this, "https://www.baidu.com/apk_check_version.json");
	}
}
