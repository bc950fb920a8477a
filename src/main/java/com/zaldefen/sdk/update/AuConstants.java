/*
 * Fallback values AuConfig returns when neither an override nor an AuRes annotation supplies one:
 * the empty string, 0 for resource ids, and built-in platform icon, view-id and layout resources.
 * The preferences mode is private to the app.
 */
package com.zaldefen.sdk.update;

import android.content.Context;

public class AuConstants {
	public final static String DEFAULT_STRING_VALUE = "";

	public final static int DEFAULT_RES_VALUE = 0;

	public final static int DEFAULT_NOTIFICATION_ICON = android.R.drawable.stat_notify_error;

	public final static int DEFAULT_NOTIFICATION_ICON_ID = android.R.id.icon;

	public final static int DEFAULT_NOTIFICATION_TITLE_ID = android.R.id.text1;

	public final static int DEFAULT_NOTIFICATION_LAYOUT = android.R.layout.activity_list_item;

	public final static int DEFAULT_VER_CHK_RESULT_LAYOUT = android.R.layout.activity_list_item;

	public final static int DEFAULT_SHARED_PREFERENCES_MODE = Context.MODE_PRIVATE;

}
