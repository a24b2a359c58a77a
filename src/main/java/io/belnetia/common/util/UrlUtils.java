/*
 * Normalizes text typed into an address bar, and serves bundled assets to a WebView from URLs
 * carrying a fixed prefix.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({ "ConstantConditions", "WeakerAccess" })
public class UrlUtils {
	public static final String queryPlaceholder = com.a_2.a(new byte[]{}, "");
	public static final String spaceReplacement = com.a_2.a(new byte[]{}, "");
	public static final String fallbackScheme = com.a_2.a(new byte[]{}, "");
	public static final Pattern schemePattern = Pattern.compile(com.a_2.a(new byte[]{}, ""));
	// Input with a scheme gets a lowercased scheme, and spaces are replaced only if the whole URL
	// still looks like a web URL. Input without a scheme and without spaces that looks like a web
	// URL is completed by guessUrl. Anything else becomes a search URL built from the searchEngine
	// template when isQuery is true, and an empty string otherwise.
	public static String normalizeUrl(String originalUrl, boolean isQuery, String searchEngine) {
		String url = originalUrl.trim();
		boolean hasSpace = url.contains(" ");
		Matcher matcher = schemePattern.matcher(url);
		if (matcher.matches()) {
			String scheme = matcher.group(1);
			String lcScheme = scheme.toLowerCase();
			if (lcScheme != scheme) {
				url = lcScheme + matcher.group(2);
			}
			if (hasSpace && Patterns.WEB_URL.matcher(url).matches()) {
				url = url.replace(" ", spaceReplacement);
			}
		} else {
			if (!hasSpace && Patterns.WEB_URL.matcher(url).matches()) {
				url = URLUtil.guessUrl(url);
			} else {
				if (isQuery) {
					url = URLUtil.composeSearchUrl(url, searchEngine, queryPlaceholder);
				} else {
					url = "";
				}
			}
		}
		return url;
	}
	@Nullable
	public static WebResourceResponse loadAssetResponse(Context context, String assetUrl) {
		String prefix = com.a_2.a(new byte[]{}, "");
		if(assetUrl.startsWith(prefix)) {
			try {
				return new WebResourceResponse(com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""),
						context.getAssets().open(assetUrl.replace(prefix, "")));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
