package com;

import java.nio.charset.Charset;

/**
 * The code's string hiding. It decodes nothing: each call returns its bytes as text.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return new String(data, Charset.forName("UTF-8"));
    }

    public static String parse(byte[] data, String key) {
        return decode(data, key);
    }
}
