/*
 * Holds the shared state of an HTTP fetcher: a required default OkHttp client, an optional
 * fallback client, a retry count and a cancel flag. Subclasses run their requests through these
 * clients and use the helpers to close responses quietly, cancel a running call and read the total
 * size from response headers.
 */
package cn.uc.library.easydownload.fetch;

import cn.uc.library.easydownload.api.Fetcher;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public abstract class BaseFetcher implements Fetcher {
    private OkHttpClient defaultHttpClient;
    private OkHttpClient fallbackHttpClient;
    private int maxRetries;

    /**
     * Volatile because cancelCall may run on another thread than the retry loop that polls
     * isCancelled; nothing here clears it, so once set it stays set.
     */
    private volatile boolean cancelled;

    public BaseFetcher(OkHttpClient defaultHttpClient,
        OkHttpClient fallbackHttpClient, int maxRetries) {
        this.defaultHttpClient = defaultHttpClient;
        this.fallbackHttpClient = fallbackHttpClient;
        this.maxRetries = maxRetries;

        // Only the default client is required; the fallback may be null.
        if (defaultHttpClient == null) {
            throw new IllegalArgumentException("defaultHttpClient cannot be null");
        }
    }

    protected void closeResponse(Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The flag is set before the null check so that a retry loop stops even when no call is in
     * flight at that moment.
     */
    protected void cancelCall(Call call) {
        cancelled = true;
        if (call != null) {
            try {
                call.cancel();
            } catch (Exception ex) {
            }
        }
    }

    protected long parseContentLength(Response response) {
        if (response == null) {
            return 0;
        }
        // The total after "/" in Content-Range wins over Content-Length: "bytes 0-1/5000" gives
        // 5000. An unknown total ("*"), or neither header, gives -1; a null response gives 0.
        String rangeStr = response.header("Content-Range", "");

        int index = rangeStr.indexOf("/");
        if (index != -1) {
            String total = rangeStr.substring(index + 1);
            return "*".equals(total) ? -1 : Long.parseLong(total);
        } else {
            return Long.parseLong(response.header("Content-Length", "-1"));
        }
    }

    protected int getMaxRetries() {
        return maxRetries;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    public OkHttpClient getDefaultHttpClient() {
        return defaultHttpClient;
    }

    public OkHttpClient getFallbackHttpClient() {
        return fallbackHttpClient;
    }
}
