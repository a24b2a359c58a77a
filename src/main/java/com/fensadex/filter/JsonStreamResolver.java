/*
 * Turns a page URL into an ExtractionResult of playable formats. It pulls an id from the URL,
 * fetches a JSON document for that id, and reads the title, author, duration and per-quality
 * stream lists from it. canHandle and extract both go through extractId and share the pattern it
 * caches, so either may be called first. Streams are kept only if their MIME type has the expected
 * prefix, then sorted best quality first, and any failure is logged and gives null.
 */
package com.fensadex.filter;

import android.webkit.WebView;

import cn.uc.library.easydownload.net.FetchClient;

import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;
import com.fensadex.LogUtil;
import com.fensadex.VideoFormat;
import com.fensadex.http.HttpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

public class JsonStreamResolver implements Extractor {

  /**
   * The extracted id is appended directly to this value to build the request URL, so it must end
   * exactly where the id belongs.
   */
  public static final String BASE_URL = com.a_2.a(new byte[]{}, "");

  private Pattern pattern;

  private String extractId(String url) {
    // Compiled on first use and then reused by every later call.
    if (pattern == null)
      pattern = Pattern.compile(com.a_2.a(new byte[]{}, ""));
    // Gives capture group 1, or null when the URL does not match, which both callers treat as
    // unusable.
    return HttpUtils.matchGroup(pattern, url, 1);
  }


  @Override
  public boolean canHandle(String requestedUrl) {
    // The cheap prefix test runs first, so the regex only runs on candidate URLs.
    if (!requestedUrl.startsWith(com.a_2.a(new byte[]{}, "")))
      return false;
    return extractId(requestedUrl) != null;
  }

  @Override
  public ExtractionResult extract(WebView webView, String requestedUrl, String videoId) {
    try {
      String id = extractId(requestedUrl);
      if (id == null)
        throw new IllegalArgumentException(com.a_2.a(new byte[]{}, "") + requestedUrl + com.a_2.a(new byte[]{}, ""));

      String apiUrl = BASE_URL + id;

      Request request = new Request.Builder().url(apiUrl).build();
      // execute() is synchronous and blocks the calling thread until the response arrives.
      Response resp = FetchClient.get().newCall(request).execute();

      if (!resp.isSuccessful()) {
        // Releases the connection before throwing, since the body is never read on this path.
        resp.close();
        throw new IOException(com.a_2.a(new byte[]{}, "") + resp.code());
      }

      String body = resp.body().string();
      // If a field read below is absent, get returns null and the chained call throws, which ends
      // in the catch block.
      JsonObject response = new JsonParser().parse(body).getAsJsonObject();



      String title = response.get(com.a_2.a(new byte[]{}, "")).getAsString();
      String author = response.get(com.a_2.a(new byte[]{}, "")).getAsString();
      String duration = response.get(com.a_2.a(new byte[]{}, "")).getAsString();



      ExtractionResult result = new ExtractionResult(requestedUrl, title, author);

      result.data = HttpUtils.formatDuration(HttpUtils.parseDuration(duration));
      JsonObject streams = response.get(com.a_2.a(new byte[]{}, "")).getAsJsonObject();
      // Each key is a quality label mapping to an array of stream objects, and each accepted
      // stream becomes its own format.
      for (Map.Entry<String, JsonElement> e : streams.entrySet()) {
        JsonArray list = e.getValue().getAsJsonArray();
        for (int i = 0; i < list.size(); i++) {
          JsonObject obj = list.get(i).getAsJsonObject();

          final String mime = obj.get(com.a_2.a(new byte[]{}, "")).getAsString();
          if (!mime.startsWith(com.a_2.a(new byte[]{}, "")))
            continue;

          // one format for each stream of the quality
          VideoFormat f = new VideoFormat();
          f.setQuality(e.getKey() + com.a_2.a(new byte[]{}, ""));
          f.setMime(mime);
          f.setUrls(new String[]{obj.get(com.a_2.a(new byte[]{}, "")).getAsString()});
          // Index 1 throws if the MIME type lacks the separator, which aborts the whole extraction
          // and returns null.
          f.setContainer(mime.split(com.a_2.a(new byte[]{}, ""))[1]);

          //add
          result.formats.add(f);
        }
      }


      // With no accepted streams, control falls through to return null, just as on failure.
      if (result.formats.size() > 0) {

        Collections.sort(result.formats, new Comparator<VideoFormat>() {

          @Override
          public int compare(VideoFormat o1, VideoFormat o2) {
            return compareStreams(o1, o2);
          }

          public int compareStreams(VideoFormat stream1, VideoFormat stream2) {
            String quality1 = stream1.getQuality();
            String quality2 = stream2.getQuality();
            // the longer number is the higher quality ("1080p" before "720p")
            if (quality1.length() != quality2.length())
              return quality2.length() - quality1.length();
            // Equal lengths compare in reverse string order, so "720p" (from '7' vs '4') sorts
            // ahead of "480p".
            return quality2.compareTo(quality1);
          }
        });

        return result;
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.getLogger().error(e, requestedUrl);
    }
    return null;
  }

  @Override
  public String getDescription() {
    return com.a_2.a(new byte[]{}, "");
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public String resolveUrl(String s) {
    return null;
  }

  @Override
  public boolean requiresAuth() {
    return false;
  }
}
