package com.belratia.builderbuddies;

import android.content.Context;

public class UiUtils {
	// dp to pixels by the display density
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
