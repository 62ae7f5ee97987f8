/*
 * Holds static global state: a MainActivity reference and a text-click flag.
 */
package com.ixrovan.colorsplasheffect.util;

import com.ixrovan.colorsplasheffect.shape.MainActivity;

public class AppState
{
    public static MainActivity mainActivity = null;
    public static boolean textClickEnabled = true;
}
