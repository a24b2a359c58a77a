/*
 * Gives a name, a description and a URL built from a base URL, and claims any non-empty URL
 * containing a set substring, but its extract always returns null.
 */
package com.fensadex.helper;

import android.text.TextUtils;
import android.webkit.WebView;

import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;

public class StaticSiteExtractor implements Extractor {
  @Override
  public String getName() {
    return com.a_2.a(new byte[]{}, "");
  }

  @Override
  public String resolveUrl(String baseUrl) {
    // baseUrl is inserted three times between four pieces, unencoded.
    return com.a_2.a(new byte[]{}, "") + baseUrl + com.a_2.a(new byte[]{}, "") + baseUrl + com.a_2.a(new byte[]{}, "") + baseUrl + com.a_2.a(new byte[]{}, "");
  }

  @Override
  public String getDescription() {
    return com.a_2.a(new byte[]{}, "");
  }

  @Override
  public boolean requiresAuth(){
    return false;
  }

  @Override
  public boolean canHandle(String requestedUrl) {
    // isEmpty covers null, so contains never runs on a null URL.
    return !TextUtils.isEmpty(requestedUrl) && requestedUrl.contains(com.a_2.a(new byte[]{}, ""));
  }

  @Override
  public ExtractionResult extract(WebView webView, String requestedUrl, String videoId) {
      return null;
  }

}
