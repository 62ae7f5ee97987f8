/*
 * Stores the Application object in static fields at startup so other classes can reach a context
 * without one of their own, then initialises Firebase and subscribes this install to a messaging
 * topic.
 */
package com.ixrovan.colorsplasheffect;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyApplication extends Application {

    public static Context sharedContext;
    private static MyApplication instance;

    /**
     * Returns appContext, which stays null until onCreate has run.
     */
    public static Context getAppContext() {
        return MyApplication.appContext;
    }

    public static Context appContext;

    public static Context getSharedContext() {

        return sharedContext;
    }

    public static void setSharedContext(Context sharedContext) {

        MyApplication.sharedContext = sharedContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setSharedContext(getApplicationContext());
        instance = this;
        appContext = this;
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().subscribeToTopic("ColorSplashEffectPhotoEditor");
    }
}
