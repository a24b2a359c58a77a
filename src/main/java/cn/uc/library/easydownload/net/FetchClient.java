/*
 * Holds one OkHttpClient, built once with a 15 second connect timeout and a 30 second read
 * timeout, and get() returns it to every caller.
 */
package cn.uc.library.easydownload.net;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * The one OkHttpClient that downloads and page fetches share.
 */
public final class FetchClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private FetchClient() {
    }

    public static OkHttpClient get() {
        return CLIENT;
    }
}
