/*
 * Implements the Extractor contract for URLs that match two decoded markers: canHandle filters
 * them, resolveUrl builds a derived string from the URL, and extract fetches the page through the
 * shared FetchClient without returning a result.
 */
package com.fensadex.filter;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

import cn.uc.library.easydownload.net.FetchClient;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class UrlResolver implements Extractor {

    @Override
    public boolean canHandle(String url) {
        // A null or empty URL returns false before any decoding runs.
        return !TextUtils.isEmpty(url) && url.startsWith(StringDecoder.decode(new byte[]{}, "")) && url.contains(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String resolveUrl(String url) {
        // The same url is inserted three times between four decoded pieces, unencoded.
        String build = StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "");
        return build;
    }

    @Override
    public String getDescription() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    // Fetches the page and only logs its body; no result is produced.
    @Override
    public ExtractionResult extract(WebView webView, String url, String urlQueue) {
        try {
            Request request = new Request.Builder().url(url).build();
            // execute() is synchronous, so the calling thread waits for the response.
            Response response = FetchClient.get().newCall(request).execute();
            String responseStr = response.body().string();
            Log.e(StringDecoder.decode(new byte[]{}, ""), responseStr);
        } catch (IOException e) {
            // Network or body-read failures are printed and swallowed.
            e.printStackTrace();
        }
        // Callers get null whether the fetch succeeded or failed.
        return null;
    }
}
