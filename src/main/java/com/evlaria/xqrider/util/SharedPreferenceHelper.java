/*
 * Stores flags, strings and long values as key-value pairs in one private preferences file through
 * static methods, with no instances and no cached state. Every call fetches the file again from
 * the application object, so XqApplication must be set up before any use. Writes go through
 * commit(), which blocks the caller until the value is on disk.
 */
package com.evlaria.xqrider.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlaria.xqrider.XqApplication;

public class SharedPreferenceHelper {

    /**
     * Private so callers use only the static methods.
     */
    private SharedPreferenceHelper() {

    }

    private SharedPreferences.Editor mEditor;

    /**
     * Name of the single preferences file all methods here read and write.
     */
    private static final String SP_NAME_SP_HELPER = "SP_NAME_SP_HELPER";

    public static final String SP_KEY_SERVICE_PHONE = "SP_KEY_SERVICE_PHONE";

    public static final String SP_KEY_ACCEPT_POLICY = "SP_KEY_ACCEPT_POLICY";

    public static final String SP_KEY_SEEN_LUNCH_FRAGMENT = "SP_KEY_SEEN_LUNCH_FRAGMENT";

    public static final String SP_KEY_SEEN_LUNCH_PURCHASE_PROCESS = "SP_KEY_SEEN_LUNCH_PURCHASE_PROCESS";

    public static final String SP_KEY_TUTORIAL_TIME = "SP_KEY_TUTORIAL_TIME";

    /**
     * Returns false for a key never written.
     */
    public static boolean getBoolean(String key) {
        SharedPreferences sp = XqApplication.getInstance().getSharedPreferences(SP_NAME_SP_HELPER, Context
                .MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = XqApplication.getInstance().getSharedPreferences(SP_NAME_SP_HELPER, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public static String getString(String key) {
        SharedPreferences sp = XqApplication.getInstance().getSharedPreferences(SP_NAME_SP_HELPER, Context
                .MODE_PRIVATE);
        // A missing key gives null, so callers must check before using the string.
        return sp.getString(key, null);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = XqApplication.getInstance().getSharedPreferences(SP_NAME_SP_HELPER, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(key, value);
        e.commit();
    }

    public static long getLong(String key) {
        SharedPreferences sp = XqApplication.getInstance().getSharedPreferences(SP_NAME_SP_HELPER, Context
                .MODE_PRIVATE);
        // A missing key gives 0; a key that holds a non-long value makes getLong throw
        // ClassCastException.
        return sp.getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sp = XqApplication.getInstance().getSharedPreferences(SP_NAME_SP_HELPER, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(key, value);
        e.commit();
    }

}
