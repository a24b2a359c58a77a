package cn.uc.library.easydownload.fetch;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import cn.uc.android.library.easylog.Logger;
import cn.uc.library.easydownload.api.InfoFetcher;
import cn.uc.library.easydownload.exception.DownloadException;
import cn.uc.library.easydownload.exception.UnsupportedContentTypeException;
import cn.uc.library.easydownload.util.Backoff;
import cn.uc.library.easydownload.util.ListUtils;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileInfoFetcher extends BaseFetcher implements InfoFetcher {
    private static final Pattern FILENAME_PATTERN = Pattern
        .compile("filename\\s*=\\s*([\"']*)([^\u0001;]+)?\\1", Pattern.CASE_INSENSITIVE);

    private List<String> allowedContentTypes = new ArrayList<String>();
    private Call call;
    private URL url;
    private Response response;

    public FileInfoFetcher(OkHttpClient defaultHttpClient, OkHttpClient fallbackHttpClient, int maxRetries) {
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
    public void fetchFileInfo(URL url, Object headers) {
        List<String> tmpHeaders = ListUtils.toList(headers, String.class);
        if (tmpHeaders.size() % 2 != 0) {
            Logger.warn("count of header names and values is not multiple of two, which will be ignored");
            tmpHeaders = Collections.emptyList();
        }

        this.url = url;
        Request.Builder requestBuilder =
            new Request.Builder().url(url).header("Range", "bytes=0-1").get();
        for (int i = 0; i < tmpHeaders.size(); i += 2) {
            requestBuilder.addHeader(tmpHeaders.get(i), tmpHeaders.get(i + 1));
        }

        Request request = requestBuilder.build();
        boolean suc = false;
        IOException ex = null;
        int responseCode = 0;

        int retries = getMaxRetries();
        Backoff backoff = new Backoff(100, 3000, retries);
        OkHttpClient tmpHttpClient = getDefaultHttpClient();

        while (retries >= 0) {
            call = tmpHttpClient.newCall(request);

            try {
                response = call.execute();
                responseCode = response.code();

                if (responseCode != 200 && responseCode != 206) {
                    if (responseCode == 416) {
                        // range not satisfiable: retry without the Range header
                        request = request.newBuilder().removeHeader("Range").build();
                        ex = null;
                    } else if (responseCode < 500) {
                        throw new DownloadException(
                            "Failed for having received response code: " + responseCode);
                    } else {
                        ex = null;
                    }
                } else {
                    if (allowedContentTypes != null && !allowedContentTypes.isEmpty()) {
                        String type = response.header("Content-Type");
                        if (!allowedContentTypes.contains(type)) {
                            throw new UnsupportedContentTypeException("unsupported Content-Type: " + type);
                        }
                    }

                    suc = true;
                    break;
                }
            } catch (SSLException ex2) {
                ex = ex2;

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
            closeResponse(response);

            if (isCancelled()) {
                break;
            }

            try {
                backoff.sleep();
            } catch (InterruptedException e) {
                break;
            }
        }

        if (!suc) {
            if (ex != null) {
                throw sneakyThrow(ex);
            }
            throw sneakyThrow(new DownloadException("Failed to fetch file info with response code: " + responseCode));
        }
    }

    private String fileNameFromUrl(HttpUrl url) {
        List<String> pathSegments = url.pathSegments();

        String suggestedFilename = "";
        if (!pathSegments.isEmpty()) {
            String tmp = pathSegments.get(pathSegments.size() - 1);
            if (tmp != null && !tmp.trim().isEmpty()) {
                suggestedFilename = tmp.trim();
            }
        }

        if (suggestedFilename.isEmpty()) {
            suggestedFilename = "";
            String tmp = url.host();
            if (tmp != null) {
                suggestedFilename = "_" + tmp;
            }

            tmp = url.query();
            if (tmp != null) {
                suggestedFilename += "_" + tmp;
            }
        }

        return suggestedFilename;
    }

    @Override
    public String getFileName() {
        String suggestedFilename;
        if (response == null) {
            return null;
        }

        String headerContentDisposition = response.header("Content-Disposition", null);
        if (headerContentDisposition != null) {
            Matcher m = FILENAME_PATTERN.matcher(headerContentDisposition);
            if (m.find() && m.group(2) != null) {
                suggestedFilename = stripDirectories(m.group(2));

                if (!suggestedFilename.isEmpty()) {
                    suggestedFilename =
                        truncateFileName(suggestedFilename, 140);
                    Logger.debug("found suggested filename [%s] for url: %s", suggestedFilename,
                        response.request().url());

                    return suggestedFilename;
                }
            }
        }

        suggestedFilename = fileNameFromUrl(response.request().url());
        if (suggestedFilename == null || suggestedFilename.isEmpty()) {
            suggestedFilename =
                fileNameFromUrl(HttpUrl.parse(url.toString()));
        }
        suggestedFilename = truncateFileName(suggestedFilename, 140);

        suggestedFilename = stripDirectories(suggestedFilename);

        if (suggestedFilename.isEmpty()) {
            suggestedFilename = UUID.randomUUID().toString();
        }

        return suggestedFilename;
    }

    // keeps only the last path component of the name
    private static String stripDirectories(String name) {
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String tmp = index != -1 ? name.substring(index + 1) : name;
        if (tmp.trim().equals(".") || tmp.trim().equals("..")) {
            return "";
        }
        return tmp;
    }

    // shortens the name to about max bytes, keeping the extension
    private String truncateFileName(String suggestedFilename, int max) {
        int len = suggestedFilename.getBytes().length;
        if (len > max) {
            int index;
            float avg = (float) len / suggestedFilename.length();
            index = suggestedFilename.lastIndexOf('.');

            int tmp = index - (int) ((len - max) / avg);
            if (tmp <= 0) {
                // the dot is too near the start to keep the extension: cut the whole name
                tmp = (int) (max / avg);
                index = -1;
            }

            if (index != -1) {
                suggestedFilename =
                    suggestedFilename.substring(0, tmp) + suggestedFilename.substring(index);
            } else {
                suggestedFilename = suggestedFilename.substring(0, tmp);
            }
        }

        return suggestedFilename;
    }

    @Override
    public URL getUrl() {
        return response != null ? response.request().url().url() : null;
    }

    @Override
    public long getContentLength() {
        return parseContentLength(response);
    }

    @Override
    public String getContentType() {
        return response != null ? response.header("Content-Type", "") : "";
    }

    @Override
    public boolean acceptsRanges() {
        return response == null
            ? false
            : "bytes".equals(response.header("Accept-Ranges", ""))
                || response.header("Content-Range", "").length() > 0;
    }

    // rethrows a checked exception from a method that declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
