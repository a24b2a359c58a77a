/*
 * Static wrappers over one SharedPreferences file named by PREFS_NAME, opened in mode 0 (private)
 * on each call. Writes go through SharedPreferencesCompat's apply, and each getter without a
 * default argument supplies one: null for strings, -1 for longs, false for booleans.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import com.StringDecoder;

public class PreferenceStore {

    /**
     * Not final, so assigning it switches every later read and write to a different preferences
     * file.
     */
    public static String PREFS_NAME = StringDecoder.decode(new byte[]{}, "");

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString(key, value);
        // apply returns before the value reaches disk, but later reads in this process see the new
        // value at once.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(key, defaultValue);
    }


    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static long getLong(Context context, String key) {
        // -1 stands for absent, so a stored -1 cannot be told apart from a missing key.
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, 0).getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * false stands for absent, so a stored false looks the same as a missing key.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(key, defaultValue);
    }

}
