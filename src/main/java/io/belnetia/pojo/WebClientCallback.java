/*
 * Defines the callbacks a browser tab sends to the screen hosting it. They carry web view and
 * chrome client events with their arguments, plus the stages of video detection for a URL:
 * extractor found, page identified, results, or error. Each detection stage is flagged with
 * whether the page matched.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fensadex.Extractor;
import com.fensadex.ExtractionResult;

/**
 * What a WebTab tells the page that shows it: the web view's events and what the video
 * detection found.
 */
public interface WebClientCallback {

    /**
     * First detection stage: an extractor exists for this URL.
     */
    void onExtractorFound(String url, Extractor extractor, boolean isMatchingPage);

    void onIdentified(String url, boolean isMatchingPage);

    /**
     * Results arrive as an array, so one page can yield several extractions.
     */
    void onResults(String url, ExtractionResult[] results, boolean isMatchingPage);

    void onError(String url, Throwable error, boolean isMatchingPage);

    /**
     * Same arguments as the web view's download listener: the link, the user agent, and the
     * Content-Disposition header.
     */
    void onDownloadRequested(String url, String userAgent, String contentDisposition);

    void onBlocked(boolean hasBlocked);

    /**
     * In web view terms, returning true means the host creates the window and sends resultMsg.
     */
    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onReceivedTitle(WebView view, String title);

    void onReceivedIcon(WebView view, Bitmap icon);

    void onProgressChanged(WebView view, int progress);

    boolean onConsoleMessage(ConsoleMessage message);

    void onReceivedError(WebView view, WebResourceRequest request, int errorCode, CharSequence description);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    /**
     * As with the web view client, returning null lets the web view load the resource itself.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * Fires when the visited history changes; isReload is true for a reload of the same page.
     */
    void onHistoryUpdated(WebView view, String url, boolean isReload);
}
