/*
 * Implements the Extractor contract as a URL-prefix rule: canHandle matches a URL against a
 * decoded prefix, and resolveUrl wraps an encoded media string between two decoded pieces.
 */
package com.fensadex.filter;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

public class UrlPrefixRule implements Extractor {

    @Override
    public boolean canHandle(String url) {
        return url.startsWith(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public String resolveUrl(String encodedMedia) {
        // Concatenation puts encodedMedia between the two decoded pieces unchanged, without
        // escaping or validation.
        return StringDecoder.decode(new byte[]{}, "") + encodedMedia + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getDescription() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractionResult extract(WebView webView, String targetUrl, String cookieHeader) {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Always reports that authentication is required.
     */
    @Override
    public boolean requiresAuth() {
        return true;
    }
}
