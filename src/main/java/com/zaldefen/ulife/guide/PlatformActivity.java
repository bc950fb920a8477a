package com.zaldefen.ulife.guide;

import android.app.Activity;

/**
 * 添加设备向导的平台页. The guide keeps only its return flag here: DeviceIdActivity clears it
 * whenever it shows.
 */
public class PlatformActivity extends Activity {
	/** 是否由后面的页面返回 */
	public static boolean isBack = false;
}
