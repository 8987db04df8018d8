/*
 * Saves and reads the theme as an integer preference under the key "Theme", so getTheme returns
 * the value setTheme last stored.
 */
package com.prilatia.ut.tarbiyah.utils;

import android.content.Context;

public class ThemeUtils {
    public static void setTheme(Context context,int theme)
    {
        AppPreference.setIntegerPreference(context,"Theme",theme);
    }

    public static int getTheme(Context context)
    {
        return AppPreference.getIntegerPreference(context,"Theme");
    }
}
