package com.ixrovan.colorsplasheffect;

// The share screen opened from My Creations: back returns there.
public class ShareFromGalleryActivity extends ShareActivity {
    public static int countAd;

    @Override
    public void onBackPressed() {
        finish();
    }
}
