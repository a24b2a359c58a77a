/*
 * Fetches one line of text from a list of hosts tried in order, keeps it in memory and in
 * preferences, and uses it to rewrite URL hosts. refresh starts the fetch on the IO scheduler;
 * requestValue takes the next host from attemptCounter and stores the line in cachedValue;
 * retryUntil repeats only after a failed request, until a value exists or every host has been
 * used. injectValue and stripValue read the value through loadValue, so they see it only after a
 * fetch or from a stored preference.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebSettings;

import cn.uc.library.easydownload.net.FetchClient;

import com.StringDecoder;

import io.belnetia.analytics.AnalyticsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class TextFormatter {
    public static final String CONFIG_URL =
            StringDecoder.decode(new byte[]{}, "");

    public static final String PREF_KEY = StringDecoder.decode(new byte[]{}, "");

    public static final String[] HOSTS = {
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, "")};

    /**
     * Shared between the IO thread that writes it in requestValue and the callers of loadValue;
     * empty or null means there is no value yet.
     */
    public static String cachedValue;
    /**
     * Index of the next host to try; refresh resets it, and it advances before each request is
     * sent.
     */
    public static AtomicInteger attemptCounter = new AtomicInteger(0);

    @Nullable
    public static String loadValue(Context context) {
        // An empty value is treated as missing, so preferences are read again on every call until
        // something non-empty is found.
        if (TextUtils.isEmpty(cachedValue)) {
            cachedValue = PreferenceStore.getString(context, PREF_KEY);
        }
        return cachedValue;
    }

    public static void refresh(final Context context) {
        attemptCounter.set(0);
        Observable.fromCallable(() -> {
            return requestValue(context);
        }).subscribeOn(Schedulers.io()).retryUntil(() -> {
            return isComplete();
        }).subscribe(result -> {
            onResult(context, result);
        }, e -> {
            onError(e);
        });
    }

    private static String requestValue(Context context) throws IOException {
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme(StringDecoder.decode(new byte[]{}, ""))
                .host(HOSTS[attemptCounter.getAndIncrement()])
                .addPathSegments(CONFIG_URL)
                .build();
        Request request = new Request.Builder()
                .removeHeader(StringDecoder.decode(new byte[]{}, ""))
                .addHeader(StringDecoder.decode(new byte[]{}, ""), buildUserAgent(context))
                .url(httpUrl)
                .build();
        try (Response response = FetchClient.get().newCall(request).execute()) {
            if (response.isSuccessful()) {
                BufferedReader is = new BufferedReader(response.body().charStream());
                String msg = is.readLine();
                is.close();
                // Only the first line of the body is kept; the try block closes the response
                // itself.
                return cachedValue = msg;
            } else {
                return "";
            }
        }
    }

    private static boolean isComplete() {
        // 已取到值或所有主机都已尝试过时停止重试
        return !TextUtils.isEmpty(cachedValue) || attemptCounter.get() >= HOSTS.length;
    }

    /**
     * Stores cachedValue, not the emitted code, so an empty result from a non-success response
     * writes whatever value was already cached.
     */
    private static void onResult(Context context, String code) {
        PreferenceStore.putString(context, PREF_KEY, cachedValue);
        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[0]);
    }

    private static void onError(Throwable throwable) {
        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[0]);
    }

    public static String injectValue(Context context, String url) {
        if (url.contains(StringDecoder.decode(new byte[]{}, ""))) {
            String code = loadValue(context);
            if (!TextUtils.isEmpty(code)) {
                // String.replace swaps every occurrence of the URL's host text for the loaded
                // value.
                return url.replace(HttpUrl.parse(url).host(), code);
            }
        }
        return url;
    }

    public static String stripValue(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            String code = loadValue(context);
            if (!TextUtils.isEmpty(code) && url.contains(code)) {
                return url.replace(code, StringDecoder.decode(new byte[]{}, ""));
            }
        }
        return url;
    }

    private static String buildUserAgent(Context context) {
        String userAgent = null;

        if(Build.VERSION.SDK_INT >= 17){
            try{
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch(Exception e){
                userAgent = System.getProperty(StringDecoder.decode(new byte[]{}, ""));
            }
        } else {
            userAgent = System.getProperty(StringDecoder.decode(new byte[]{}, ""));
        }

        StringBuffer sb = new StringBuffer();
        // Characters at or below 0x1f and at or above 0x7f are escaped by their code, because
        // OkHttp rejects header values that contain them.
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= 0x1f || c >= 0x7f) {
                sb.append(String.format(StringDecoder.decode(new byte[]{}, ""), (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
