/*
 * Converts display values using the Context's resource metrics: screen width in pixels, and dp to
 * pixels.
 */
package com.ixrovan.colorsplasheffect.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtil {
	public static int getScreenWidth(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

    public static int dpToPx(Context context, float dp)
    {
        Resources r = context.getResources();
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: density 1.5 and
        // 1.3 dp give 2.45, cast to 2.
        return (int) (r.getDisplayMetrics().density * dp + 0.5F);
    }
}
