/*
 * A process-wide cache from a URL to its extracted stream results.
 */
package io.belnetia.common.util;

import android.support.v4.util.LruCache;

import com.fensadex.ExtractionResult;

public class StreamCache {
    /**
     * LruCache counts entries by default, so at most 30 URLs are kept and the least recently used
     * is dropped first.
     */
    private static LruCache<String, ExtractionResult[]> CACHE = new LruCache<>(30);

    public static void putStreams(String url, ExtractionResult[] streams) {
        CACHE.put(url, streams);
    }
    public static ExtractionResult[] getStreams(String url) {
        return CACHE.get(url);

    }

    public static void clearStreams() {
        CACHE.evictAll();
    }
}
