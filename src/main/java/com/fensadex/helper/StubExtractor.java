/*
 * Implements the Extractor contract with fixed answers: name, description, URL pattern and URL
 * pieces come from StringDecoder, no authentication is required and extract returns null.
 */
package com.fensadex.helper;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

import java.util.regex.Pattern;

public class StubExtractor implements Extractor {
    
    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }
    
    @Override
    public boolean requiresAuth() {
        return false;
    }
    
    @Override
    public String getDescription() {
        return StringDecoder.decode(new byte[]{}, "");
    }
    
    @Override
    public boolean canHandle(String url) {
        // The pattern is recompiled on every call, and find() accepts a match anywhere in url, not
        // only across the whole string.
        return Pattern.compile(StringDecoder.decode(new byte[]{}, "")).matcher(url).find();
    }
    
    @Override
    public String resolveUrl(String url) {
        // The url is placed three times, between four decoded segments joined in this order.
        return StringDecoder.decode(new byte[]{}, "") + url +
                StringDecoder.decode(new byte[]{}, "") + url +
                StringDecoder.decode(new byte[]{}, "") + url +
                StringDecoder.decode(new byte[]{}, "");
    }
    
    @Override
    public ExtractionResult extract(WebView webView, String url, String referer) {
        return null;
    }
}
