/*
 * Lazily creates one shared instance. Initialize must run with a context before any read or write,
 * and calling it again reattaches the same default preferences of the application context.
 */
package com.tv.castingtv.GlobalSharedPref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App-wide string preferences over the default SharedPreferences; a key never written reads as null.
 */
public class PrefSingleton {
    private static PrefSingleton mInstance;
    private SharedPreferences mPreferences;

    public static synchronized PrefSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new PrefSingleton();
        }
        return mInstance;
    }

    public void Initialize(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void writePreference(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the next
        // readPreference straight away.
        mPreferences.edit().putString(key, value).apply();
    }

    public String readPreference(String key) {
        return mPreferences.getString(key, null);
    }
}
