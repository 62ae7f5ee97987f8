/*
 * A lazily created single wrapper around one private SharedPreferences file that reads and writes
 * ints and booleans. Each put commits at once and returns the manager, so calls can be chained.
 * MyApplication's context must exist before the first getInstance call.
 */
package com.ixrovan.colorsplasheffect.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrovan.colorsplasheffect.MyApplication;

public class PrefsManager
{
    private static PrefsManager instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PrefsManager()
    {
        preferences = MyApplication.getAppContext().getSharedPreferences("Color Splash Effect Photo Editor", Context.MODE_PRIVATE);
        // One editor is kept and reused for every put.
        editor = preferences.edit();
    }

    public static PrefsManager getInstance()
    {
        if (instance == null)
        {
            instance = new PrefsManager();
        }
        return instance;
    }

    public int getInt(String key, int def)
    {
        return preferences.getInt(key, def);
    }
    public boolean getBoolean(String key, boolean def)
    {
        return preferences.getBoolean(key, def);
    }

    public PrefsManager putInt(String key, int value)
    {
        editor.putInt(key, value);
        // commit writes to disk synchronously before the method returns.
        editor.commit();
        return this;
    }
    public PrefsManager putBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }
}
