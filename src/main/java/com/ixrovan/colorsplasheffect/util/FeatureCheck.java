/*
 * Reports feature support; isSupported returns true for every device and never reads the context.
 */
package com.ixrovan.colorsplasheffect.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public class FeatureCheck {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isSupported(Context context)
    {
        return true;
    }
}
