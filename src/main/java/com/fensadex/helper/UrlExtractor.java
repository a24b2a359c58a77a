/*
 * Defines an Extractor whose text all comes from StringDecoder: it accepts URLs by a decoded
 * prefix and rewrites them into one combined address.
 */
package com.fensadex.helper;

import android.text.TextUtils;
import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

public class UrlExtractor implements Extractor {

	   @Override
	    public String getName() {
			return StringDecoder.decode(new byte[]{}, "");
	    }
	    
	    @Override
	    public String resolveUrl(String podcastUrl) {
			// Each of the three copies of podcastUrl sits between decoded fragments, giving four
			// fragments and three copies in that order.
			return StringDecoder.decode(new byte[]{}, "") + podcastUrl +
					StringDecoder.decode(new byte[]{}, "") + podcastUrl +
					StringDecoder.decode(new byte[]{}, "") + podcastUrl +
					StringDecoder.decode(new byte[]{}, "");
	    }
	    
	    @Override
	    public String getDescription() {
			return StringDecoder.decode(new byte[]{}, "");
	    }
	    
	    @Override
	    public boolean canHandle(String podcastUrl) {
			// The isEmpty test runs first, so a null or empty URL returns false before startsWith
			// could throw.
			return !TextUtils.isEmpty(podcastUrl) && podcastUrl.startsWith(StringDecoder.decode(new byte[]{}, ""));
	    }
	    
	    @Override
	    public ExtractionResult extract(WebView webView, String pageUrl, String source) {
	        return null;
	    }

	    @Override
	    public boolean requiresAuth() {
	        return false;
	    }

}
