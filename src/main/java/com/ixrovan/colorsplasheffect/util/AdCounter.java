/*
 * Keeps a persisted use count per preference key and runs the given callback on each call.
 */
package com.ixrovan.colorsplasheffect.util;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class AdCounter
{


    public static InterstitialAd interstitialAd;


    public interface AdCallback
    {
        void execute();
    }

    public static void incrementAndRun(String name, int add_after, AdCallback callback)
    {
        // Stores count + 1 under name before the callback runs; an add_after of zero makes the
        // modulo throw ArithmeticException, and then the callback never runs.
        int count = PrefsManager.getInstance().getInt(name, 0);
        PrefsManager.getInstance().putInt(name, count + 1);

        int remainder = count % add_after;
        prepareAds();
        callback.execute();
    }

    public static void prepareAds()
    {
    }

    public static void initAds(Context context)
    {
    }


}
