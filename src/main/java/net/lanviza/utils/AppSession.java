/*
 * Wraps the default SharedPreferences in one process-wide object reached through getInstance. The
 * first context passed creates the instance, and later contexts are ignored. Reads fall back to a
 * default for missing keys. Writes use apply, so a value is readable at once while it is saved to
 * disk in the background.
 */
package net.lanviza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSession {

    private SharedPreferences sharedPreferences;
    private static AppSession instance;
    private SharedPreferences.Editor spEditor;

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            instance = new AppSession(context);
        }
        return instance;
    }

    /**
     * Rebinds this instance, including the shared singleton, to another context's default
     * preferences.
     */
    public void setContext(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private AppSession(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Leaves sharedPreferences unset, so setContext must be called before any read or write.
     */
    public  AppSession() { }

    public void setString(String key, String value)
    {
        spEditor = sharedPreferences.edit();
        spEditor.putString(key, value);
        spEditor.apply();
    }

    public void setBoolean(String key, boolean value) {
        spEditor = sharedPreferences.edit();
        spEditor.putBoolean(key, value);
        spEditor.apply();
    }

    public void removePref(String prefKey) {
        sharedPreferences.edit().remove(prefKey).apply();
    }

    public void removeAllPrefs() {
        sharedPreferences.edit().clear().apply();
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

}
