package com.zaldefen.utils;

import android.content.Context;

/** Density conversions. */
public class DimenUtils {

	/** dp to pixels, rounded */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
