/*
 * Implements the Extractor contract. Its name, description, URL pieces and match fragments all
 * come from StringDecoder.decode. resolveUrl builds a URL from a key, and canHandle accepts a URL
 * only when both decoded fragments appear in it.
 */
package com.fensadex.helper;

import android.text.TextUtils;
import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

public class SiteExtractor implements Extractor {
    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String resolveUrl(String key) {
        // Four decoded pieces are joined with the key placed between each pair, so the key appears
        // three times.
        return StringDecoder.decode(new byte[]{}, "")
                + key + StringDecoder.decode(new byte[]{}, "")
                + key + StringDecoder.decode(new byte[]{}, "")
                + key + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getDescription() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean canHandle(String url) {
        // The TextUtils.isEmpty check rejects null or empty input before toLowerCase runs. Both
        // contains checks must pass.
        return !TextUtils.isEmpty(url) &&
                url.toLowerCase().contains(StringDecoder.decode(new byte[]{}, "")) &&
                url.toLowerCase().contains(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public ExtractionResult extract(WebView webView, String url, String data) {
        return null;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
}
