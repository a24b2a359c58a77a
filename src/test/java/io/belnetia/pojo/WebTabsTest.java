/*
 * Tests TabManager and WebTab on Robolectric shadows: opening, switching, closing, the tab limit
 * and reuse, child tabs, back handling, cached and extracted results, and extractors run on local
 * pages. setUp installs tab-change and tab-count listeners that append strings to seen, which
 * tests compare in order; tearDown releases the manager so the next test starts with no tabs.
 * Recorder collects the WebClientCallback calls a tab makes, and WebView effects are read through
 * ShadowWebView.
 */
package io.belnetia.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;
import com.fensadex.ExtractorRegistry;
import com.fensadex.VideoFormat;
import com.fensadex.filter.JsonStreamResolver;
import com.fensadex.filter.UrlResolver;
import com.fensadex.helper.DetailSource;
import com.fensadex.helper.ListingSource;
import com.fensadex.helper.StubExtractorAlt;

import io.belnetia.common.util.StreamCache;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebTabsTest {

    /**
     * The manager comes from getInstance, the same one every test uses, hence the release in
     * tearDown.
     */
    private final TabManager tabManager = TabManager.getInstance();
    private final List<String> seen = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tabManager.setTabChangeListener(new TabManager.TabChangeListener() {
            @Override
            public void onTabSwitched(WebTab oldTab, WebTab newTab) {
                seen.add("switched to " + (newTab == null ? null : newTab.getUrl()));
            }

            @Override
            public void onTabRemoved(WebTab tab) {
                seen.add("removed " + tab.getUrl());
            }

            @Override
            public void onTabAdded(WebTab tab) {
                seen.add("added " + tab.getUrl());
            }
        });
        tabManager.setTabCountListener(new TabManager.TabCountListener() {
            @Override
            public void onTabCountChanged(int tabCount) {
                seen.add("count " + tabCount);
            }

            @Override
            public void onTabLimitReached() {
                seen.add("limit");
            }
        });
        // Cleared after the listeners are installed, so seen holds only events from the test's own
        // calls.
        seen.clear();
    }

    @After
    public void tearDown() {
        tabManager.release();
    }

    private static ShadowWebView shadow(WebTab tab) {
        return shadowOf(tab.getWebView());
    }

    @Test
    public void urlOpensInANewTabWithItsTitleAndProgress() {
        WebTab tab = tabManager.openTab(activity, "http://example.test/a");
        assertSame(tab, tabManager.getCurrentTab());
        // Before any title arrives, the tab's title is its URL.
        assertEquals("http://example.test/a", tab.getTitle());
        Recorder recorder = new Recorder();
        tab.setListener(recorder);
        // reloadUrl loads the tab's URL into its WebView, which the shadow records as the last
        // loaded URL.
        tab.reloadUrl();
        assertEquals("http://example.test/a", shadow(tab).getLastLoadedUrl());

        // The chrome client the tab installed is called directly as the engine would; the tab
        // forwards progress and title to the listener and keeps the page title.
        shadow(tab).getWebChromeClient().onProgressChanged(tab.getWebView(), 60);
        shadow(tab).getWebChromeClient().onReceivedTitle(tab.getWebView(), "Page A");
        assertEquals("Page A", tab.getPageTitle());
        assertTrue(recorder.events.contains("progress 60"));
        assertTrue(recorder.events.contains("title Page A"));
        // One openTab yields, in order, added, switched to the new tab and a count of 1.
        assertEquals("[added http://example.test/a, switched to http://example.test/a, count 1]", seen.toString());
    }

    @Test
    public void tabsSwitchCloseCountAndStopAtTheLimit() {
        WebTab first = tabManager.openTab(activity, "http://example.test/1");
        WebTab second = tabManager.openTab(activity, "http://example.test/2");
        tabManager.select(first);
        assertSame(first, tabManager.getCurrentTab());
        // Closing the current tab makes the remaining one current and destroys the closed tab's
        // WebView.
        tabManager.closeTab(first);
        assertSame(second, tabManager.getCurrentTab());
        assertEquals(1, tabManager.getTabs().size());
        assertTrue(shadow(first).wasDestroyCalled());
        assertTrue(seen.contains("removed http://example.test/1"));

        // Opens tabs from the current count of 1 up to MAX_TABS, so the loop runs MAX_TABS minus 1
        // times.
        for (int i = tabManager.getTabs().size(); i < TabManager.MAX_TABS; i++) {
            tabManager.openTab(activity, "http://example.test/more" + i);
        }
        assertTrue(tabManager.shouldReuseTab());
        // At the limit openTab returns null and onTabLimitReached is the last listener event;
        // openUrl instead loads into the current tab and returns it.
        assertNull(tabManager.openTab(activity, "http://example.test/over"));
        assertEquals("limit", seen.get(seen.size() - 1));
        WebTab current = tabManager.getCurrentTab();
        assertSame(current, tabManager.openUrl(activity, "http://example.test/reused"));
        assertEquals("http://example.test/reused", shadow(current).getLastLoadedUrl());
    }

    @Test
    public void childTabGoesBackToItsParent() {
        WebTab parent = tabManager.openTab(activity, "http://example.test/parent");
        // The child keeps its parent; closing the child makes the parent current and removes the
        // child from the list.
        WebTab child = tabManager.openChildTab(activity, "http://example.test/child", parent);
        assertSame(parent, child.getParentTab());
        assertTrue(tabManager.canGoBack());
        tabManager.closeTab(child);
        assertSame(parent, tabManager.getCurrentTab());
        assertFalse(tabManager.getTabs().contains(child));
    }

    @Test
    public void backFirstStopsAPageStillLoading() {
        // The host's web view reports no progress under Robolectric, so the page is still loading.
        WebTab tab = tabManager.openTab(activity, "http://example.test/page");
        shadow(tab).setCanGoBack(true);
        assertTrue(tabManager.canGoBack());
        tabManager.goBack();
        // No goBack call reached the WebView and the tab is still current, so the back request was
        // handled without navigating or closing the tab.
        assertEquals(0, shadow(tab).getGoBackInvocations());
        assertSame(tab, tabManager.getCurrentTab());
    }

    @Test
    public void cachedResultsOfAPageReachTheListener() {
        WebTab tab = tabManager.openTab(activity, "http://example.test/video");
        Recorder recorder = new Recorder();
        tab.setListener(recorder);
        ExtractionResult result = new ExtractionResult("http://example.test/video", "Clip", null);
        result.formats.add(new VideoFormat().setQuality("720p").setUrls(new String[]{"http://example.test/clip.mp4"}));
        // Results are cached under the page URL; loading that URL hands the cached array to the
        // listener, and getItems holds the same object.
        StreamCache.putStreams("http://example.test/video", new ExtractionResult[]{result});
        tab.load("http://example.test/video");
        assertSame(result, tab.getItems()[0]);
        assertTrue(recorder.events.contains("results 1"));
    }

    @Test
    public void hiddenPatternsLeaveEveryPageToTheFirstExtractor() throws Exception {
        // The registry returns StubExtractorAlt for an arbitrary URL; loading a page reports that
        // extractor, and the last script evaluated on the WebView starts with the page URL.
        Extractor chosen = ExtractorRegistry.findExtractorFor("http://example.test/any");
        assertTrue(chosen instanceof StubExtractorAlt);
        WebTab tab = tabManager.openTab(activity, "http://example.test/watch");
        Recorder recorder = new Recorder();
        tab.setListener(recorder);
        tab.load("http://example.test/watch");
        assertTrue(recorder.events.contains("extractor StubExtractorAlt"));
        // String.valueOf turns a null script into "null", so a missing evaluation fails the
        // assertion instead of throwing.
        assertTrue(String.valueOf(shadow(tab).getLastEvaluatedJavascript()).startsWith("http://example.test/watch"));
    }

    @Test
    public void extractorsReadLocalPagesAsFarAsTheirHiddenSelectorsGo() throws Exception {
        MockWebServer server = new MockWebServer();
        // One response is queued for the whole test; all four sources return null on this input,
        // and takeRequest shows that at least one of them requested the page URL.
        server.enqueue(new MockResponse().setBody("<html><title>t</title></html>"));
        server.start();
        try {
            String page = server.url("/detail").toString();
            String html = "<html><body><div class=info><h1>Title</h1></div></body></html>";
            WebView webView = new WebView(activity);
            assertNull(new DetailSource().extract(webView, page, html));
            assertNull(new ListingSource().extract(webView, page, html));
            assertNull(new JsonStreamResolver().extract(webView, page, "{}"));
            // UrlResolver is given null in place of page content.
            assertNull(new UrlResolver().extract(webView, page, null));
            assertEquals("/detail", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }
    }

    /** Records what a tab tells the page that shows it. */
    private static class Recorder implements WebClientCallback {
        /**
         * Calls are recorded in arrival order as short strings that the tests search with
         * contains.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onExtractorFound(String url, Extractor extractor, boolean matching) {
            events.add("extractor " + extractor.getClass().getSimpleName());
        }
        @Override public void onIdentified(String url, boolean matching) { events.add("identified"); }
        @Override public void onResults(String url, ExtractionResult[] results, boolean matching) {
            events.add("results " + results.length);
        }
        @Override public void onError(String url, Throwable error, boolean matching) { events.add("error"); }
        @Override public void onDownloadRequested(String url, String agent, String cd) { events.add("download"); }
        @Override public void onBlocked(boolean blocked) { events.add("blocked"); }
        /**
         * Callbacks that return a value answer false or null, and the view and history callbacks
         * record nothing.
         */
        @Override public boolean onCreateWindow(WebView v, boolean dialog, boolean gesture, Message m) { return false; }
        @Override public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) { }
        @Override public void onHideCustomView() { }
        @Override public void onReceivedTitle(WebView view, String title) { events.add("title " + title); }
        @Override public void onReceivedIcon(WebView view, Bitmap icon) { }
        @Override public void onProgressChanged(WebView view, int progress) { events.add("progress " + progress); }
        @Override public boolean onConsoleMessage(ConsoleMessage message) { return false; }
        @Override public void onReceivedError(WebView v, WebResourceRequest r, int code, CharSequence d) { }
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) { return false; }
        @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) { return null; }
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) { events.add("started"); }
        @Override public void onPageFinished(WebView view, String url) { events.add("finished"); }
        @Override public void onHistoryUpdated(WebView view, String url, boolean reload) { }
    }
}
