/*
 * Fetches search suggestions over HTTP and returns them as an RxJava Single whose work runs on
 * subscription. fetchSuggestions URL-encodes the query, asks the subclass's buildUrl for an
 * address using the device language, and sends it through one OkHttpClient backed by a disk cache.
 * A successful body goes to the subclass's parseResponse, and at most five results are kept.
 * Request max-age and the header stamped by the network interceptor both use one day, so fetched
 * suggestions are reused from cache for that long.
 */
package io.belnetia.search.suggest;

import android.content.Context;
import android.text.TextUtils;

import com.StringDecoder;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseSuggestProvider implements SuggestProvider {

    private OkHttpClient client;
    private CacheControl cacheControl;
    private long cacheMaxAgeSeconds;
    private String encoding;

    /**
     * Fallback passed to buildUrl when the default Locale reports an empty language.
     */
    private final String defaultLanguage = StringDecoder.decode(new byte[]{}, "");

    public BaseSuggestProvider(Context context) {
        // Delegates with an encoding produced by StringDecoder; the same value encodes queries and
        // is sent as a request header.
        this(context, StringDecoder.decode(new byte[]{}, ""));
    }

    public BaseSuggestProvider(Context context, String encoding) {
        // These two settings must agree: one day as the request max-age, and 86400 seconds for the
        // header written onto responses.
        this.cacheControl = new CacheControl.Builder().maxAge(1, TimeUnit.DAYS).build();
        this.cacheMaxAgeSeconds = TimeUnit.DAYS.toSeconds(1L);
        this.encoding = encoding;

        // Responses are cached in a subdirectory of the app cache, capped at 1024 * 1024 bytes (1
        // MiB).
        File cacheDirectory = new File(context.getCacheDir(), StringDecoder.decode(new byte[]{}, ""));
        this.client = new OkHttpClient.Builder()
                .cache(new Cache(cacheDirectory, 1024 * 1024))
                .addNetworkInterceptor(chain -> rewriteCacheControl(chain)).build();
    }

    // Adds a header carrying cacheMaxAgeSeconds to every response.
    private Response rewriteCacheControl(Interceptor.Chain chain) throws IOException {
        // As a network interceptor this runs only for responses fetched from the network, so the
        // rewritten header is what the cache stores.
        return chain.proceed(chain.request()).newBuilder()
                .header(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + cacheMaxAgeSeconds
                        + StringDecoder.decode(new byte[]{}, "") + cacheMaxAgeSeconds).build();
    }

    @Override
    public Single<List<Suggestion>> getSuggestions(final String query) {
        // Nothing is fetched until subscription; the blocking call then runs on whatever scheduler
        // the subscriber chooses.
        return Single.fromCallable((Callable<List<Suggestion>>) () -> fetchSuggestions(query));
    }

    private List<Suggestion> fetchSuggestions(String query) {
        List<Suggestion> suggestions = new ArrayList<>();
        String encodedQuery;
        try {
            // An unknown encoding name or a null query throws here, and the caller gets an empty
            // list instead of an error.
            encodedQuery = URLEncoder.encode(query, encoding);
        } catch (Exception e) {
            return suggestions;
        }
        // Try-with-resources closes the response body; a null response from fetchResponse is
        // allowed and simply skips parsing.
        try (Response http = fetchResponse(encodedQuery, currentLanguage())) {
            if (http != null && http.isSuccessful()) {
                // parseResponse may return null when reading fails, which leaves the list empty.
                List<Suggestion> result = parseResponse(http.body().byteStream());
                if (result != null) {
                    // Keep at most five suggestions.
                    for (Suggestion suggestion : result) {
                        suggestions.add(suggestion);
                        if (suggestions.size() >= 5) {
                            break;
                        }
                    }
                }
            }
        }
        return suggestions;
    }

    private Response fetchResponse(String query, String language) {
        String url = buildUrl(query, language);
        try {
            URL urlObject = new URL(url);
            Request http = new Request.Builder()
                .url(urlObject)
                .addHeader(StringDecoder.decode(new byte[]{}, ""), encoding)
                .cacheControl(cacheControl)
                .build();

            // execute blocks until the response arrives; malformed URLs and IO failures are logged
            // and turned into null.
            return client.newCall(http).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String currentLanguage() {
        String language = Locale.getDefault().getLanguage();
        return TextUtils.isEmpty(language) ? defaultLanguage : language;
    }

    /**
     * Receives the query already URL-encoded, so implementations must not encode it again.
     */
    protected abstract String buildUrl(String query, String language);

    /**
     * Returning null means no suggestions; the stream is closed by the caller afterwards.
     */
    protected abstract List<Suggestion> parseResponse(InputStream response);
}
