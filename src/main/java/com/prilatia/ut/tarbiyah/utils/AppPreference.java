/*
 * Static access to one private SharedPreferences file for strings, booleans and ints, plus a full
 * reset; every setter saves with apply.
 */
package com.prilatia.ut.tarbiyah.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session, in one SharedPreferences file.
 */
public class AppPreference {

    private static final String PREF_NAME = "DaarUtTarbiyah";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context context, String key) {
        // A missing key reads as an empty string; the boolean and int readers fall back to false
        // and 0 in the same way.
        return getPreferences(context).getString(key, "");
    }

    public static void setStringPreference(Context context, String key, String value) {
        // apply writes to disk in the background, while a read right after already sees the new
        // value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntegerPreference(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setIntegerPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void clearAllPreferences(Context context) {
        // Clears every key in the file, including the language LocaleManager keeps and the userPin
        // and UserType that VerifyPinActivity reads.
        getPreferences(context).edit().clear().apply();
    }
}
