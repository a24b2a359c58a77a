package com;

/**
 * The string hiding under its letter name. It decodes nothing: it returns its bytes as text.
 */
public final class a_2 {

    private a_2() {
    }

    public static String a(byte[] data, String key) {
        return StringDecoder.decode(data, key);
    }
}
