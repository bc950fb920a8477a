package com.zaldefen.utils;

import android.content.Context;

public class DimenUtils {

	/** dp to pixels on this screen, rounded: 10 dp at density 1.5 gives 15. */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
