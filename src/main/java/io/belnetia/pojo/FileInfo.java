/*
 * Describes a file to fetch: its URL, name, size, and optional request headers passed as a flat
 * run of strings taken two at a time.
 */
package io.belnetia.pojo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class FileInfo implements Serializable {
    public final String url;
    public final String fileName;
    public final long size;
    public final List<String> headers;

    public FileInfo(String url, String fileName, long size, String... headers) {
        this.url = url;
        this.fileName = fileName;
        this.size = size;
        // No headers or an empty array leaves headers null rather than an empty list, so readers
        // must check for null.
        if (headers != null && headers.length > 0) {
            // An odd count, such as three strings, cannot split into pairs and is rejected with an
            // IllegalArgumentException.
            if (headers.length % 2 == 0) {
                this.headers = Arrays.asList(headers);
            } else {
                throw new IllegalArgumentException(com.a_2.a(new byte[]{}, ""));
            }
        } else {
            this.headers = null;
        }
    }
}
