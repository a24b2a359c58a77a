/*
 * Reads an input stream fully into a string and closes it.
 */
package io.belnetia.search;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamReader {

    private StreamReader() {
    }

    /** Reads the whole stream as text in the charset, and closes it. */
    public static String readString(InputStream in, String charset) throws IOException {
        // Try-with-resources closes the stream even when reading or decoding throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // A null or empty charset decodes with the platform default. An unknown charset name
            // throws UnsupportedEncodingException, which is an IOException.
            return charset == null || charset.isEmpty() ? out.toString() : out.toString(charset);
        }
    }
}
