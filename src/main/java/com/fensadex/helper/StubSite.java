/*
 * Implements Extractor directly and claims URLs that match a decoded pattern. However, extract
 * always returns null and requiresAuth always returns false, so a matched page yields no result.
 */
package com.fensadex.helper;

import android.webkit.WebView;

import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

import java.util.regex.Pattern;

/**
 * Extractor that matches its pages but never extracts a result.
 */
public class StubSite implements Extractor {

    @Override
    public String getName() {
        return com.StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String resolveUrl(String url) {
        // Places the input URL between four decoded fragments, so the URL appears three times in
        // the returned string.
        return com.StringDecoder.decode(new byte[]{}, "") + url
                + com.StringDecoder.decode(new byte[]{}, "") + url
                + com.StringDecoder.decode(new byte[]{}, "") + url
                + com.StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getDescription() {
        return com.StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean canHandle(String url) {
        // find() lets the pattern match any part of the URL.
        return Pattern
                .compile(com.StringDecoder.decode(new byte[]{}, ""))
                .matcher(url).find();
    }

    @Override
    public ExtractionResult extract(WebView wv, String pageUrl, String htmlContent) {
        return null;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
}
