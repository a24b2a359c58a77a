package cn.uc.library.easydownload.api;

import java.io.IOException;
import java.net.URL;

/**
 * Reads a file's bytes, the whole file or the range from off to len (exclusive).
 * Headers are a flat list of names and values.
 */
public interface ContentFetcher extends Fetcher {

    void fetchContent(URL url, boolean range, long off, long len, Object headers);

    int read(byte[] buffer, int offset, int byteCount) throws IOException;
}
