/*
 * Wraps one browser tab: a WebView inside a pull-to-refresh layout, plus a WebViewBridge that
 * loads pages and reports extraction outcomes back through the LoadListener methods. Page events
 * from the inner ChromeClient and WebClient, and events from the bridge, update the tab's url,
 * title, favicon, progress and items, then reach a single WebClientCallback. Most events that
 * arrive while no callback is attached are queued in pending and replayed in order by setListener.
 * Extraction outcomes whose url no longer matches the tab's current url are logged and dropped,
 * although onResults still caches them.
 */
package io.belnetia.pojo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;
import com.fensadex.ExtractorRegistry;
import com.fensadex.LogUtil;

import io.belnetia.common.util.StreamCache;
import io.belnetia.common.util.TextFormatter;
import io.belnetia.common.util.VpnManager;
import io.belnetia.common.util.WebViewBridge;
import io.belnetia.common.ui.CustomWebView;
import io.belnetia.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebTab implements WebViewBridge.LoadListener {

    /**
     * Parent view returned by getView; a swipe on it calls reloadPage, and onPageFinished clears
     * its spinner.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Loads pages and runs extraction, calling back into this tab; its getState value backs
     * getLoadState, isLoaded and isFailed.
     */
    private WebViewBridge loader;

    private WebView webView;
    /**
     * Last value from onProgressChanged, kept so setListener can push it to a newly attached
     * callback, because progress events are never queued.
     */
    private int progress;
    private String tabId;
    /**
     * Current page url, overwritten by load, changeUrl and the WebView's page-started,
     * page-finished and history callbacks; the bridge callbacks compare against it to discard
     * stale outcomes.
     */
    private String url;
    private String title;
    private Bitmap favicon;
    private WebClientCallback listener;
    /**
     * Results for the current url, set by onResults and cleared by reset.
     */
    private ExtractionResult[] items;
    /**
     * Link to another tab, set through setParentTab and cleared by destroy.
     */
    private WebTab parentTab;
    // Callbacks queued while no listener is attached; replayed in setListener
    private List<Runnable> pending = new ArrayList<Runnable>();
    public static final String KEY = com.a_2.a(new byte[]{}, "");
    private String tag;

    /**
     * Builds the WebView and its refresh wrapper, installs both inner clients and the bridge, and
     * defers VpnManager registration through post so it runs on a later pass of the view's message
     * queue rather than during construction. The tab id joins clock time and identity hash as
     * decimal text, e.g. 1000 and 42 give "100042".
     */
    public WebTab(Activity activity, String url) {
        this.url = TextFormatter.injectValue(activity, url);
        this.tabId = String.valueOf(System.currentTimeMillis()) + String.valueOf(this.hashCode());
        webView = new CustomWebView(activity);
        refreshLayout = new SwipeRefreshLayout(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(webView);
        loader = new WebViewBridge(webView, this);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            public void onRefresh() {
                reloadPage();
            }
        });
        webView.post(new Runnable(){

            @Override
            public void run() {
                registerWebView();
            }
        });
    }

    private void reloadPage() {
        webView.reload();
    }

    private void registerWebView() {
        VpnManager.getInstance().addWebView(webView);
    }

    /**
     * On a cache hit the cached results go straight into onResults and no page is fetched; only a
     * miss makes the bridge load the url. The url is stored unmodified first, so onResults sees a
     * match and does not treat the cached results as stale.
     */
    public void load(String url) {
        this.url = url;
        ExtractionResult[] extras = StreamCache.getStreams(url);
        if (extras != null) {
            this.onResults(url, extras, WebViewBridge.isMatchingPage(ExtractorRegistry.findExtractorFor(url)));
        } else {
            loader.loadPage(url);
        }
    }

    public ExtractionResult[] getItems() {
        return items;
    }

    public int getLoadState() {
        return loader.getState();
    }

    public boolean isLoaded() {
        return loader.getState() == 3;
    }

    public boolean isFailed() {
        return loader.getState() == 4;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Drops the stored items and resets the bridge; the WebView and queued callbacks are left as
     * they are.
     */
    public void reset() {
        items = null;
        loader.reset();
    }

    public String getTabId() {
        return tabId;
    }

    /**
     * Passing null discards every queued callback. Attaching a listener runs the queued callbacks
     * in arrival order, removing each one after it runs, then pushes the latest progress, since
     * progress changes are never queued. Block notices are not queued either, so any sent while no
     * listener is attached are lost.
     */
    public void setListener(WebClientCallback listener) {
        this.listener = listener;
        if (this.listener == null) {
            pending.clear();
        } else {
            Iterator<Runnable> iterator = pending.iterator();
            while (iterator.hasNext()) {
                iterator.next().run();
                iterator.remove();
            }
            this.listener.onProgressChanged(webView, progress);
        }
    }

    public WebTab getParentTab() {
        return parentTab;
    }

    /**
     * Returns true during any load, so a back action can be spent stopping it, matching the first
     * branch of navigateBack.
     */
    public boolean canNavigateBack() {
        return isLoadingInProgress() || webView.canGoBack();
    }

    /**
     * Handles back in priority order: stop a load in progress, otherwise step back in history. It
     * returns false only when neither applies.
     */
    public boolean navigateBack() {
        if (isLoadingInProgress()) {
            webView.stopLoading();
            return true;
        } else if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setParentTab(WebTab parent) {
        parentTab = parent;
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    /**
     * Uses the url as title when onReceivedTitle has not supplied a non-empty one.
     */
    public void fillTitleIfEmpty() {
        if (TextUtils.isEmpty(title))
            title = url;
    }

    /**
     * pauseTimers acts on every WebView in the process, not just this one, so pausing one tab also
     * halts timers in the others until a resume.
     */
    public void pause() {
        webView.onPause();
        webView.pauseTimers();
    }

    public void resume() {
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Unregisters from VpnManager and detaches from the layout first. It then drops queued
     * callbacks and results, removes the bridge's script interface, and nulls both clients so no
     * later page event calls into this tab before the final load and destroy. The tab cannot be
     * used afterwards.
     */
    public void destroy() {
        VpnManager.getInstance().removeWebView(webView);
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        pending.clear();
        reset();
        loader.removeJsInterface();
        setParentTab(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.loadUrl(com.a_2.a(new byte[]{}, ""));
        webView.destroy();
    }

    /**
     * Loads the stored url afresh rather than calling reload, so a url set by changeUrl takes
     * effect.
     */
    public void reloadUrl() {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public View getView() {
        return refreshLayout;
    }

    /**
     * Treats any progress below 100 as loading; the WebView reports 100 once a load completes.
     */
    public boolean isLoadingInProgress() {
        return webView.getProgress() < 100;
    }

    public Bitmap getFavicon() {
        return favicon;
    }

    public String getPageTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Uses the same below-100 threshold as isLoadingInProgress: it stops a load in progress,
     * otherwise it reloads and gives the WebView focus.
     */
    public void stopOrReload() {
        if (webView.getProgress() < 100) {
            webView.stopLoading();
        } else {
            webView.reload();
            webView.requestFocus();
        }
    }

    /**
     * Unlike load, passes the url through TextFormatter.injectValue, as the constructor does,
     * before loading it.
     */
    public void changeUrl(String url) {
        this.url = TextFormatter.injectValue(webView.getContext(), url);
        reloadUrl();
    }

    @Override
    public void onLoaded(final String url, final Extractor extractor, final boolean isMatchingPage) {
        if (!url.equals(getUrl()))
            if (isMatchingPage) {
                AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
                return;
            } else {
                AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
                return;
            }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dispatchMedia(url, extractor, isMatchingPage);
            }
        };
        if (listener != null)
            r.run();
        else
            pending.add(r);
    }

    /**
     * Each dispatch helper checks listener again, because it may run later from the pending queue.
     */
    private void dispatchMedia(String url, Extractor extractor, boolean isMatchingPage) {
        if (listener != null)
            listener.onExtractorFound(url, extractor, isMatchingPage);
    }

    @Override
    public void onResults(String url, final ExtractionResult[] result, final boolean isMatchingPage) {
        StreamCache.putStreams(url, result);
        if (!url.equals(getUrl())) {
            if (isMatchingPage) {
                AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
            } else {
                AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
            }
            return;
        }
        if (isMatchingPage) {
            AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
        } else {
            AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
        }
        items = result;
        final String finalUrl = url;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                notifyMediaReady(isMatchingPage, finalUrl, result);
            }
        };
        if (listener != null)
            r.run();
        else
            pending.add(r);
    }

    /**
     * Logs a second analytics event at delivery time, so a queued result is logged when it is
     * replayed rather than when it arrived.
     */
    private void notifyMediaReady(boolean isMatchingPage, String finalUrl, ExtractionResult[] result) {
        if (listener != null) {
            if (isMatchingPage) {
                AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(finalUrl));
            } else {
                AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(finalUrl));
            }
            listener.onResults(finalUrl, result, isMatchingPage);
        }
    }

    @Override
    public void onError(final String url, final Throwable e, final boolean isMatchingPage) {
        LogUtil.getLogger().error(e, url);
        if (!url.equals(getUrl())) {
            if (isMatchingPage) {
                AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
            } else {
                AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
            }
            return;
        }
        if (isMatchingPage) {
            AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
        } else {
            AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dispatchError(url, e, isMatchingPage);
            }
        };
        if (listener != null)
            r.run();
        else
            pending.add(r);
    }

    private void dispatchError(String url, Throwable e, boolean isMatchingPage) {
        if (listener != null)
            listener.onError(url, e, isMatchingPage);
    }

    @Override
    public void onResult(String url, final boolean isMatchingPage) {
        if (isMatchingPage) {
            AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
        } else {
            AnalyticsLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), LogUtil.summarize(url));
        }
        final String finalUrl = url;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dispatchFlag(finalUrl, isMatchingPage);
            }
        };
        if (listener != null)
            r.run();
        else
            pending.add(r);
    }

    private void dispatchFlag(String url, boolean isMatchingPage) {
        if (listener != null)
            listener.onIdentified(url, isMatchingPage);
    }

    @Override
    public void onShowDownloadDialog(final String url, final String agent, final String contentDisposition) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dispatchDownloadRequest(url, agent, contentDisposition);
            }
        };
        if (listener != null)
            r.run();
        else
            pending.add(r);
    }

    private void dispatchDownloadRequest(String url, String agent, String contentDisposition) {
        if (listener != null)
            listener.onDownloadRequested(url, agent, contentDisposition);
    }

    @Override
    public void onBlock(boolean hasBlocked) {
        if (listener != null)
            listener.onBlocked(hasBlocked);
    }

    public void evaluateScript(String script) {
        loader.evaluateScript(script);
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (listener != null) {
                return listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Nullable
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout mediaHolder = new FrameLayout(webView.getContext());
            mediaHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return mediaHolder;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (listener != null) {
                listener.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (listener != null) {
                listener.onHideCustomView();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            WebTab.this.title = title;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dispatchTitle(view, title);
                }
            };
            if (listener != null)
                r.run();
            else
                pending.add(r);
        }

        private void dispatchTitle(WebView view, String title) {
            if (listener != null)
                listener.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, final Bitmap icon) {
            super.onReceivedIcon(view, icon);
            WebTab.this.favicon = icon;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dispatchIcon(view, icon);
                }
            };
            if (listener != null)
                r.run();
            else
                pending.add(r);
        }

        private void dispatchIcon(WebView view, Bitmap icon) {
            if (listener != null)
                listener.onReceivedIcon(view, icon);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            WebTab.this.progress = progress;
            if (listener != null)
                listener.onProgressChanged(view, progress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            boolean handled = false;
            if (listener != null)
                handled = listener.onConsoleMessage(msg);
            return handled;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(webView.getContext())
                    .setTitle(origin)
                    .setMessage("This site wants to use your location.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

    }

    private class WebClient extends WebViewClient {

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (listener != null) {
                listener.onReceivedError(view, request, error.getErrorCode(), error.getDescription());
            }
            super.onReceivedError(view, request,error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && listener != null)
                listener.onReceivedError(view, request, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null) {
                return listener.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (listener != null) {
                WebResourceResponse response = listener.shouldInterceptRequest(view, url);
                if (response != null)
                    return response;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            WebTab.this.url = url;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dispatchPageStarted(view, url, favicon);
                }
            };
            if (listener != null)
                r.run();
            else
                pending.add(r);
        }

        private void dispatchPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null)
                listener.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            WebTab.this.url = url;
            refreshLayout.setRefreshing(false);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dispatchPageFinished(view, url);
                }
            };
            if (listener != null)
                r.run();
            else
                pending.add(r);
        }

        /**
         * Calls loadUrl on the view before telling the listener, and does so at delivery time, so
         * a queued finish triggers it only on replay.
         */
        private void dispatchPageFinished(WebView view, String url) {
            view.loadUrl(com.a_2.a(new byte[]{}, ""));
            if (listener != null)
                listener.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, final String url, final boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            WebTab.this.url = url;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dispatchHistoryUpdate(view, url, isReload);
                }
            };
            if (listener != null)
                r.run();
            else
                pending.add(r);
        }

        private void dispatchHistoryUpdate(WebView view, String url, boolean isReload) {
            if (listener != null)
                listener.onHistoryUpdated(view, url, isReload);
        }

    }

}
