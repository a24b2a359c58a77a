/*
 * Downloads a resource body, whole or as a byte range, over OkHttp with retries. fetchContent
 * builds one GET request and sends it until a 200 or 206 arrives, keeping the response, its byte
 * stream and its Content-Length in fields. read then pulls bytes from that stream, so fetchContent
 * must succeed before read is called. cancel, usually from another thread, cancels the call in
 * flight and stops further retries, and release closes the kept response.
 */
package cn.uc.library.easydownload.fetch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLException;

import cn.uc.android.library.easylog.Logger;
import cn.uc.library.easydownload.api.ContentFetcher;
import cn.uc.library.easydownload.exception.DownloadException;
import cn.uc.library.easydownload.exception.RangeNotSupportedException;
import cn.uc.library.easydownload.exception.ResourceNotFoundException;
import cn.uc.library.easydownload.util.Backoff;
import cn.uc.library.easydownload.util.ListUtils;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ContentDownloader extends BaseFetcher implements ContentFetcher {
    private Call call;
    private Response response;
    private InputStream stream;
    private long contentLength;

    public ContentDownloader(OkHttpClient defaultHttpClient, OkHttpClient fallbackHttpClient, int maxRetries) {
        super(defaultHttpClient, fallbackHttpClient, maxRetries);
    }

    @Override
    public void release() {
        closeResponse(response);
    }

    @Override
    public void cancel() {
        cancelCall(call);
    }

    @Override
    public void fetchContent(URL url, boolean range, long off, long len, Object headers) {
        List<String> tmpHeaders = ListUtils.toList(headers, String.class);
        // Headers arrive as a flat name, value, name, value list; an odd count drops them all.
        if (tmpHeaders.size() % 2 != 0) {
            Logger.warn("count of header names and values is not multiple of two, which will be ignored");
            tmpHeaders = Collections.emptyList();
        }

        Request.Builder requestBuilder =
            new Request.Builder().url(url)
                .get();
        if (range) {
            // The end offset is len - 1, so off 100 and len 200 send bytes=100-199.
            requestBuilder.header("Range", "bytes=" + off + "-" + (len - 1));
        }
        for (int i = 0; i < tmpHeaders.size(); i += 2) {
            requestBuilder.addHeader(tmpHeaders.get(i), tmpHeaders.get(i + 1));
        }

        boolean suc = false;
        IOException ex = null;
        int responseCode = 0;

        int retries = getMaxRetries();
        // The loop runs while retries >= 0, so maxRetries 2 gives at most three attempts, with a
        // Backoff sleep after each failed one.
        Backoff backoff = new Backoff(100, 3000, retries);
        OkHttpClient tmpHttpClient = getDefaultHttpClient();

        while (retries >= 0) {
            call = tmpHttpClient.newCall(requestBuilder.build());

            try {
                response = call.execute();
                responseCode = response.code();

                if (responseCode == 404) {
                    throw new ResourceNotFoundException("fetching file content failed with response code: " + responseCode);
                }
                // 404 is checked first; then in range mode any code below 500 other than 206
                // counts as range refusal, while a 5xx reaches the DownloadException below.
                if (range && responseCode != 206 && responseCode < 500) {
                    throw new RangeNotSupportedException("range download not supported, response code: " + responseCode);
                }

                if (responseCode == 206 || responseCode == 200) {
                    // Only Content-Length is read here, while getContentLength prefers the
                    // Content-Range total.
                    contentLength = Long.parseLong(response.header("Content-Length", "-1"));

                    stream = response.body().byteStream();

                    suc = true;
                    break;
                } else if (range) {
                    throw new DownloadException("Failed for having received response code: " + responseCode);
                }
            } catch (SSLException e) {
                ex = e;

                // After an SSL failure, later attempts use the fallback client, or stay on the
                // default one when none was given.
                tmpHttpClient = getFallbackHttpClient();
                if (tmpHttpClient == null) {
                    tmpHttpClient = getDefaultHttpClient();
                }

                response = null;
            } catch (IOException e) {
                ex = e;
                response = null;
            } finally {
                call = null;
            }

            --retries;
            // Closes the rejected response before the next attempt; after an exception response is
            // null and this does nothing.
            closeResponse(response);

            // Checked before sleeping, so a cancel ends the loop at once with suc false and the
            // last error is thrown.
            if (isCancelled()) {
                break;
            }

            try {
                backoff.sleep();
            } catch (InterruptedException e) {
                // An interrupt during the sleep also ends the retries and goes to the failure
                // path.
                break;
            }
        }

        // The last IOException is rethrown as is even though the method declares none; otherwise a
        // DownloadException carries the last response code, 0 if no response came back.
        if (!suc) {
            if (ex != null) {
                throw sneakyThrow(ex);
            }
            throw sneakyThrow(new DownloadException("Failed to fetch file content with response code: " + responseCode));
        }
    }

    @Override
    public URL getUrl() {
        return response != null ? response.request().url().url() : null;
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        return stream.read(buffer, offset, byteCount);
    }

    @Override
    public long getContentLength() {
        return parseContentLength(response);
    }

    // rethrows a checked exception from a method that declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
