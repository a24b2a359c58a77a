/*
 * Matches URLs against a decoded regular expression and builds a resolved URL around the input;
 * extraction yields null and no authentication is required.
 */
package com.fensadex.filter;

import android.text.TextUtils;
import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

import java.util.regex.Pattern;

public class PatternResourceInterceptor implements Extractor {

    private Pattern pattern;

	@Override
	public boolean canHandle(String url) {
        // Compiles the pattern on the first call only and reuses it afterwards.
        if (pattern == null) {
            pattern = Pattern.compile(StringDecoder.decode(new byte[]{},
                    ""));
        }

        // Null or empty URLs are rejected before matching, and find() accepts a match anywhere in
        // the URL.
        return !TextUtils.isEmpty(url) && pattern.matcher(url).find();
	}

    @Override
    public String getName() { return StringDecoder.decode(new byte[]{}, ""); }

	@Override
	public String resolveUrl(String url) {
        // The input url appears twice, each copy placed after a decoded fragment.
        return StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "");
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
    public ExtractionResult extract(WebView webView, String finalUrl, String userAgent) {
        // Always returns null, whatever the arguments.
        return null;
    }
}
