/*
 * Holds a fixed list of substrings and reports whether a URL contains any of them, stopping at the
 * first match.
 */
package io.belnetia.common.util;

import com.StringDecoder;

public class BlockedPatterns {
    public static final String[] BLOCKED_PATTERNS = new String[]{
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
    };

    public static boolean containsBlockedPattern(String url) {
        for(String p: BLOCKED_PATTERNS) {
            // The url must not be null; matching is case-sensitive and may hit anywhere in the
            // URL.
            if(url.contains(p)) {
                return true;
            }
        }
        return false;
    }
}
