package cn.uc.library.easydownload.api;

import java.net.URL;

/**
 * One HTTP fetch: cancel stops it from another thread, release frees its response.
 */
public interface Fetcher {

    void release();

    void cancel();

    URL getUrl();

    long getContentLength();
}
