/*
 * Implements the Extractor contract: canHandle and resolveUrl build on StringDecoder output,
 * getName and extract return null, and requiresAuth reports true.
 */
package com.fensadex.filter;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

public class RequestFilter implements Extractor {
    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean canHandle(String cat) {
        // Matches when the category contains the decoded text; a null category throws
        // NullPointerException.
        return cat.contains(StringDecoder.decode(new byte[] {}, ""));
    }

    @Override
    public String resolveUrl(String cat) {
        // The URL is the category placed between a decoded prefix and a decoded suffix.
        return StringDecoder.decode(new byte[] {}, "") + cat + StringDecoder.decode(new byte[] {}, "");
    }

    @Override
    public String getDescription() {
        return StringDecoder.decode(new byte[] {}, "");
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }

    @Override
    public ExtractionResult extract(WebView ui, String cat, String mm) {
        // Callers get null here whatever WebView or arguments are passed.
        return null;
    }
}
