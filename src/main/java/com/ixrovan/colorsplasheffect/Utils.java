/*
 * Static helpers for the screens: one progress dialog at a time, the display height, and the
 * interstitial ad kept in AdCounter.interstitialAd, which loadFullScreen creates and
 * showInterstitialGoogleAd shows only while it reports loaded.
 */
package com.ixrovan.colorsplasheffect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.ixrovan.colorsplasheffect.util.AdCounter;

public class Utils {
    public static int clickPos = 0;
    /**
     * Keeps the Context it was made with until hideProgressDialog clears it.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        // Dismisses any dialog still up first, so at most one shows and none is left open without
        // a reference.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second call does nothing.
        progressDialog = null;
    }

    public static int getDisplayheightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void showInterstitialGoogleAd(Context context) {
        if (AdCounter.interstitialAd != null && AdCounter.interstitialAd.isLoaded()) {
            AdCounter.interstitialAd.show();
        }
    }

    public static void loadFullScreen(Activity activity) {
        AdCounter.interstitialAd = new InterstitialAd(activity);
    }

    // ad slots: no ad network is reachable here and none is rebuilt, so they stay empty
    public static void loadBanner(Activity activity, LinearLayout llBanner) {
    }

    public static void loadNativeFB(Activity activity, NativeAdLayout nativeAdLayout) {
    }
}
