/*
 * Acts as a catch-all extractor that accepts any parseable http(s) URL, builds its resolved URL by
 * embedding the input, requires authentication, and extracts nothing itself.
 */
package com.fensadex.helper;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

import okhttp3.HttpUrl;

public class WebViewSiteExtractor implements Extractor {

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String resolveUrl(String url) {
        // The input url appears three times between decoded fragments, unescaped.
        return StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean canHandle(String url) {
        // Non-http(s) or malformed input makes parse return null, so false.
        return HttpUrl.parse(url) != null;
    }

    @Override
    public String getDescription() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractionResult extract(WebView webView, String url, String referer) {
        // No hace extracción directa: siempre devuelve null.
        return null;
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }
}
