package cn.uc.library.easydownload.api;

import java.net.URL;

/**
 * Probes a file: its name, type, length and whether the server serves ranges.
 * Headers are a flat list of names and values.
 */
public interface InfoFetcher extends Fetcher {

    void fetchFileInfo(URL url, Object headers);

    String getFileName();

    String getContentType();

    boolean acceptsRanges();
}
