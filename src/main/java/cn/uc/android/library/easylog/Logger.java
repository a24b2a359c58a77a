/*
 * Offers static helpers that write messages under one tag at debug, info or warning level, filling
 * in String.format arguments when any are given.
 */
package cn.uc.android.library.easylog;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Writes formatted messages to the log.
 */
public final class Logger {

    private static final String TAG = "easylog";

    private Logger() {
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    /**
     * With no arguments the text is logged as is, so a lone % needs no escaping; a pattern that
     * does not fit its arguments also falls back to the raw text.
     */
    private static String format(String format, Object... args) {
        try {
            return args.length == 0 ? format : String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
