/*
 * Converts a dp value to pixels with the display metrics, truncating toward zero.
 */
package com.dream.viewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());
	}

}
