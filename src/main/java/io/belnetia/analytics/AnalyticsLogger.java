/*
 * Implements EventLogger by sending errors to Crashlytics and tracked events to Firebase
 * Analytics, using the context given at construction. trackEvent turns a flat varargs list of
 * alternating keys and values into a map through buildParams, then into a Bundle through
 * LogUtil.toBundle. With no parameters it logs the event with a null bundle. The static logEvent
 * does not call Firebase itself: it hands the same name and varargs to whatever logger
 * LogUtil.getLogger() supplies.
 */
package io.belnetia.analytics;

import android.content.Context;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.fensadex.EventLogger;
import com.fensadex.LogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger implements EventLogger {

    /**
     * Public constants for callers to use; each value is computed once, when the class
     * initializes.
     */
    public static final String KEY_01 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_02 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_03 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_04 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_05 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_06 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_07 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_08 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_09 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_10 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_11 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_12 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_13 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_14 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_15 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_16 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_17 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_18 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_19 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_20 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_21 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_22 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_23 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_24 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_25 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_26 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_27 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_28 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_29 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_30 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_31 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_32 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_33 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_34 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_35 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_36 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_37 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_38 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_39 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_40 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_41 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_42 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_43 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_44 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_45 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_46 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_47 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_48 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_49 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_50 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_51 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_52 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_53 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_54 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_55 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_56 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_57 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_58 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_59 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_60 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_61 = com.a_2.a(new byte[]{}, "");
    public static final String KEY_62 = com.a_2.a(new byte[]{}, "");

    public static void initialize(Context context) {
    }

    public static void setUserId(String id) {
    }

    public static void enableCollection(Context context) {
    }

    public static void logScreen(String name) {
    }

    /**
     * Forwards the name and parameters unchanged, so callers need no AnalyticsLogger instance. The
     * parameters keep the alternating key/value layout that trackEvent expects.
     */
    public static void logEvent(String eventName, String... params) {
        LogUtil.getLogger().log(eventName, params);
    }

    /**
     * Used to obtain the FirebaseAnalytics instance on every trackEvent call.
     */
    private Context context;

    public AnalyticsLogger(Context context) {
        this.context = context;
    }

    @Override
    public void logErrorWithMessage(Throwable ex, String message) {
        // The message is written first so it is already in the Crashlytics log when the exception
        // is recorded.
        Crashlytics.log(message);
        Crashlytics.logException(ex);
    }

    @Override
    public void logError(Throwable th) {
        Crashlytics.logException(th);
    }

    @Override
    public void trackEvent(String eventName, String... params) {
        // A null result selects the null-bundle branch below. For example, trackEvent("x", "a",
        // "1") builds the one-entry map {a=1}. An odd argument count throws before anything is
        // logged.
        Map<String, String> p = buildParams(params);
        if(p != null) {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, LogUtil.toBundle(p));
        }else {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
        }
    }

    // Pairs alternating key/value arguments; values are cut to 240 characters
    @Nullable
    private static Map<String, String> buildParams(String[] params) {
        // Null or zero-length input yields null rather than an empty map, so no empty bundle is
        // ever sent.
        if (params == null || params.length <= 0) {
            return null;
        }
        // An odd count means the last key has no value, as with three arguments. The whole call is
        // rejected instead of dropping that key.
        if (params.length % 2 == 1) {
            throw new IllegalArgumentException(com.a_2.a(new byte[]{}, ""));
        }
        Map<String, String> p = new HashMap<>();
        // Steps by two: params[i] is the key and params[i + 1] is its value. The even-length check
        // above keeps i + 1 in range.
        for (int i = 0; i < params.length; i += 2) {
            String value = params[i + 1];
            // Null values become empty strings so the length check below cannot throw.
            if (value == null) value = "";
            // Longer values keep only their first 240 characters; a 300-character value loses its
            // last 60.
            if (value.length() > 240) {
                value = value.substring(0, 240);
            }
            // A repeated key overwrites the earlier entry, so the last pair with that key wins.
            p.put(params[i], value);
        }
        return p;
    }
}
