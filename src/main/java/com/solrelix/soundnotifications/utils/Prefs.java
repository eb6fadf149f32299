package com.solrelix.soundnotifications.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String preferences keyed by the text of a string resource. An unset value reads as "".
 */
public class Prefs {

    public static String getStringProperty(Context context, int keyResId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(keyResId), "");
    }

    public static void setStringProperty(Context context, int keyResId, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(keyResId), value)
                .apply();
    }
}
