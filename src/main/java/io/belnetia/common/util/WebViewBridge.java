/*
 * Connects a WebView to a page-specific Extractor. loadPage picks the extractor for a URL, reports
 * it, and injects a script into the page; the page then calls back through the JavaScript
 * interface registered in the constructor. Those callbacks either hand over HTML for the extractor
 * or hand back JSON results. Both kinds are parsed on an io thread, and the outcome reaches the
 * LoadListener on the main thread. The state field tracks progress through the WEBPAGE_STATE
 * values, and subscription holds the latest background job so reset can cancel it.
 */
package io.belnetia.common.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.Preconditions;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;
import com.fensadex.ExtractorRegistry;
import com.fensadex.http.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WebViewBridge {

    // Page states reported through getState()
    private static final int WEBPAGE_STATE_NO_INIT = 0;
    private static final int WEBPAGE_STATE_PRE_INIT = 1;
    /**
     * Set by loadPage when the chosen extractor requires auth.
     */
    private static final int WEBPAGE_STATE_BLOCKED = 2;
    private static final int WEBPAGE_STATE_POST_INIT = 3;
    private static final int WEBPAGE_STATE_FAILED = 4;

    /**
     * Cancels the latest parse job so its callbacks no longer reach the listener, then returns to
     * the no-init state. It neither clears page nor removes the JavaScript interface.
     */
    public void reset() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        setState(WEBPAGE_STATE_NO_INIT);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * evaluateJavascript exists from KitKat on. Older versions pass the script to loadUrl, which
     * runs it only when it is a javascript: URL.
     */
    public void evaluateScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(script);
        }
    }


    /**
     * Callbacks from loadPage run on the caller's thread, and those that follow a parse run on the
     * main thread. Those forwarded directly from JsCallback methods run on the WebView's
     * JavaScript bridge thread.
     */
    public interface LoadListener {

        void onLoaded(String previousUrl, @NonNull Extractor extractor, boolean isPrimaryPage);

        void onError(String nextUrl, Throwable throwable, boolean isPrimaryPage);

        void onShowDownloadDialog(String url, String userAgent, String contentDisposition);

        void onBlock(boolean hasBlocked);

        void onResults(String baseUrl, @NonNull ExtractionResult[] results, boolean isFinal);

        void onResult(String url, boolean isStreamUrl);

    }

    private class JsCallback {

        @JavascriptInterface
        public void test() {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }

        /**
         * Ignores the call when loadPage found no extractor. For Observable.just, a successful
         * parse first delivers onPageLoaded, and then doOnComplete runs onPageReady. On failure,
         * only onLoadFailed runs. The new job replaces subscription, so reset cancels only the
         * most recent one.
         */
        @JavascriptInterface
        public void onHtmlLoaded(String baseUrl, String htmlChunk) {
            if (page == null) {
                return;
            }
            subscription = Observable.just(page).subscribeOn(Schedulers.io()).map(extractor ->
                extractPage(baseUrl, htmlChunk, extractor)
            ).observeOn(AndroidSchedulers.mainThread()).doOnComplete(()->
                onPageReady(baseUrl)
            ).subscribe((ExtractionResult result)->
                onPageLoaded(baseUrl,result)
            , error->
                onLoadFailed(baseUrl,error)
            );
        }

        /**
         * Throws when the result is null or has no formats, which routes the outcome to
         * onLoadFailed instead of onPageLoaded.
         */
        private ExtractionResult extractPage(String baseUrl, String htmlChunk, Extractor extractor) {
            ExtractionResult result = extractor.extract(webView, baseUrl, htmlChunk);
            if (result == null || result.formats.isEmpty()) {
                throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
            }
            return result;
        }

        private void onPageReady(String baseUrl) {
            setState(WEBPAGE_STATE_POST_INIT);
            listener.onResult(baseUrl, false);
        }

        private void onPageLoaded(String baseUrl, ExtractionResult result) {
            setState(WEBPAGE_STATE_POST_INIT);
            listener.onResults(baseUrl, new ExtractionResult[]{result}, false);
        }

        private void onLoadFailed(String baseUrl, Throwable s) {
            setState(WEBPAGE_STATE_FAILED);
            listener.onError(baseUrl, s, false);
        }

        /**
         * The page script calls this when it cannot deliver HTML, and it is reported as a
         * non-primary failure.
         */
        @JavascriptInterface
        public void onFailedToLoadHtml(final String baseUrl) {
            setState(WEBPAGE_STATE_FAILED);
            listener.onError(baseUrl,
                    new IllegalStateException(StringDecoder.decode(new byte[]{}, "")),
                    false);
        }


        @JavascriptInterface
        public void onShowDownloadDialog(String url, String userAgent, String contentDisposition) {
            listener.onShowDownloadDialog(url, userAgent, contentDisposition);
        }

        @JavascriptInterface
        public void onBlock(boolean hasBlocked) {
            listener.onBlock(hasBlocked);
        }

        /**
         * Looks up the extractor for baseUrl again instead of using page, so isPrimaryPage
         * reflects this URL.
         */
        @JavascriptInterface
        public void onPreconditionFail(String baseUrl) {
            setState(WEBPAGE_STATE_FAILED);
            Extractor extractor = ExtractorRegistry.findExtractorFor(baseUrl);
            listener.onError(baseUrl,
                    new IllegalStateException(StringDecoder.decode(new byte[]{}, "")),
                    isMatchingPage(extractor));
        }


        /**
         * Follows the pattern of onHtmlLoaded. On success, onPagesLoaded sets post-init, and then
         * onPreconditionResult from doOnComplete sets no-init, so no-init is the final state. A
         * parse error goes to onExecuteFailed and skips the completion step.
         */
        @JavascriptInterface
        public void onExecuteResult(String base, String json) {
            subscription = Observable.just(json).
                    subscribeOn(Schedulers.io()).map(value ->
                    parseResults(json, value)
            ).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() ->
                onPreconditionResult(base)
            ).subscribe((ExtractionResult[] extractionResults) ->
                    onPagesLoaded(base,extractionResults)
            , error ->
                    onExecuteFailed(base,error)
            );
        }

        /**
         * Throws JsonSyntaxException for empty input or input starting with one fixed prefix.
         * Input starting with a second prefix is parsed as an array; anything else is parsed as a
         * single object and wrapped in a one-element array. Only the first result's formats are
         * checked for emptiness.
         */
        private ExtractionResult[] parseResults(String json, String value) {
            if (HttpUtils.isEmpty(json) || json.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                throw new JsonSyntaxException(json);
            }
            Gson gson = new Gson();
            ExtractionResult[] results = null;

            if (json.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                results = gson.fromJson(json, ExtractionResult[].class);
            } else {
                ExtractionResult one = gson.fromJson(json, ExtractionResult.class);
                if (one != null) {
                    results = new ExtractionResult[]{one};
                }
            }
            if (results == null || results.length == 0 || results[0].formats.isEmpty()) {
                throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
            }
            return results;
        }

        private void onPreconditionResult(String base) {
            setState(WEBPAGE_STATE_NO_INIT);
            boolean matchingPage = isMatchingPage(ExtractorRegistry.findExtractorFor(base));
            listener.onResult(base, matchingPage);
        }

        private void onPagesLoaded(String base,  ExtractionResult[] extractionResults) {
            setState(WEBPAGE_STATE_POST_INIT);
            // isFinal is taken from whether the first result is a playlist.
            listener.onResults(base, extractionResults, extractionResults[0].isPlaylist);
        }

        private void onExecuteFailed(String base, Throwable s ) {
            setState(WEBPAGE_STATE_FAILED);
            boolean matching = isMatchingPage(ExtractorRegistry.findExtractorFor(base));
            listener.onError(base, s, matching);
        }

    }


    /**
     * The extractor chosen by the last loadPage call. It is null when none matched, which makes
     * onHtmlLoaded ignore calls.
     */
    private Extractor page;


    private final LoadListener listener;

    private Disposable subscription;

    /**
     * Holds one of the WEBPAGE_STATE values. It starts at 0, the no-init value.
     */
    private int state;

    /**
     * Both arguments are checked for null up front. The page reaches the callback object under the
     * same fixed name that removeJsInterface later removes, and a newly added interface is visible
     * to pages from their next load.
     */
    @SuppressLint("RestrictedApi")
    public WebViewBridge(@NonNull WebView webView, @NonNull LoadListener loadListener) {
        this.webView = Preconditions.checkNotNull(webView);
        this.listener = Preconditions.checkNotNull(loadListener);

        webView.addJavascriptInterface(new JsCallback(), StringDecoder.decode(new byte[]{}, ""));
    }

    public void removeJsInterface() {
        webView.removeJavascriptInterface(StringDecoder.decode(new byte[]{}, ""));
    }

    private final WebView webView;



    /**
     * Returns without any callback for a null URL, a URL without the required prefix, or a missing
     * WebView. Otherwise it resets the state, picks an extractor, reports onLoaded, injects the
     * script, and then sets blocked or pre-init depending on requiresAuth. With no extractor, it
     * reports onError with isPrimaryPage true and stops, leaving page null.
     */
    public void loadPage(String baseUrl) {
        if (baseUrl == null || !baseUrl.startsWith(StringDecoder.decode(new byte[]{}, ""))
                || webView == null) {
            return;
        }

        setState(WEBPAGE_STATE_NO_INIT);

        Extractor extractor = ExtractorRegistry.findExtractorFor(baseUrl);
        page = extractor;

        if (page == null) {
            listener.onError(baseUrl, new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "")), true);
            return;
        }

        listener.onLoaded(baseUrl, extractor, isMatchingPage(extractor));
        injectResult(extractor, baseUrl);

        if (extractor.requiresAuth()) {
            setState(WEBPAGE_STATE_BLOCKED);
        } else {
            setState(WEBPAGE_STATE_PRE_INIT);
        }
    }

    /**
     * True only for a non-null extractor whose description equals one fixed name, ignoring case.
     */
    public static boolean isMatchingPage(Extractor page) {
        return page != null && StringDecoder.decode(new byte[]{}, "").equalsIgnoreCase(page.getDescription());
    }

    // Builds the script that runs the extractor inside the page and evaluates it
    private void injectResult(Extractor extractor, String pageUrl) {
        // resolveUrl decides the script's form. When it is empty, the page URL wrapped between two
        // fixed strings is used; otherwise the resolved URL is used.
        String resolveUrl = extractor.resolveUrl(pageUrl);
        String script = "";

        if (HttpUtils.isEmpty(resolveUrl)) {
            String wrappedUrl = StringDecoder.decode(new byte[]{}, "") + pageUrl + StringDecoder.decode(new byte[]{}, "");
            String name = extractor.getName();
            // A non-null name goes first, then the chosen URL, then the page URL, each joined by
            // fixed pieces. A null name uses a fixed template around the wrapped URL alone.
            if (name != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(StringDecoder.decode(new byte[]{}, ""));
                sb.append(name);
                sb.append(StringDecoder.decode(new byte[]{}, ""));
                sb.append(wrappedUrl);
                sb.append(StringDecoder.decode(new byte[]{}, ""));
                sb.append(pageUrl);
                sb.append(StringDecoder.decode(new byte[]{}, ""));
                script = sb.toString();
            } else {
                script = String.format(StringDecoder.decode(new byte[]{}, ""), wrappedUrl);
            }
        } else {
            String name = extractor.getName();
            // Same layout as the branch above, built around the resolved URL instead of the
            // wrapped page URL.
            if (name != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(StringDecoder.decode(new byte[]{}, ""));
                sb.append(name);
                sb.append(StringDecoder.decode(new byte[]{}, ""));
                sb.append(resolveUrl);
                sb.append(StringDecoder.decode(new byte[]{}, ""));
                sb.append(pageUrl);
                sb.append(StringDecoder.decode(new byte[]{}, ""));
                script = sb.toString();
            } else {
                script = StringDecoder.decode(new byte[]{}, "") + resolveUrl + StringDecoder.decode(new byte[]{}, "");
            }
        }

        evaluateScript(script);
    }



}
