package io.belnetia.pojo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's tabs: which are open, which is shown, and where a URL opens. At most MAX_TABS
 * tabs are open; past that, URLs open in the current tab.
 */
public class TabManager {

    public static final int MAX_TABS = 10;
    private static final String BLANK_PAGE = "about:blank";
    private static final TabManager INSTANCE = new TabManager();

    private final List<WebTab> tabs = new ArrayList<>();
    private WebTab currentTab;
    private String source;
    private TabChangeListener tabChangeListener;
    private TabCountListener tabCountListener;

    public static TabManager getInstance() {
        return INSTANCE;
    }

    public void setTabChangeListener(TabChangeListener listener) {
        tabChangeListener = listener;
    }

    public void setTabCountListener(TabCountListener listener) {
        tabCountListener = listener;
        listener.onTabCountChanged(tabs.size());
    }

    public List<WebTab> getTabs() {
        return tabs;
    }

    public WebTab getCurrentTab() {
        return currentTab;
    }

    /** With all tabs open, a URL goes to the current tab. */
    public boolean shouldReuseTab() {
        return tabs.size() >= MAX_TABS;
    }

    /** Opens the URL in a new tab and shows it; null when all tabs are open. */
    public WebTab openTab(Activity activity, String url) {
        return openTab(activity, url, null);
    }

    /** Opens the URL in a new tab carrying the tag, which is on the tab before it is shown. */
    private WebTab openTab(Activity activity, String url, String tag) {
        if (tabs.size() >= MAX_TABS) {
            if (tabCountListener != null) {
                tabCountListener.onTabLimitReached();
            }
            return null;
        }
        WebTab tab = new WebTab(activity, url);
        tab.setTag(tag);
        tab.fillTitleIfEmpty();
        tabs.add(tab);
        if (tabChangeListener != null) {
            tabChangeListener.onTabAdded(tab);
        }
        select(tab);
        notifyCount();
        return tab;
    }

    /** Opens a link of the parent's page in a tab that goes back to the parent. */
    public WebTab openChildTab(Activity activity, String url, WebTab parent) {
        WebTab tab = openTab(activity, url);
        if (tab != null) {
            tab.setParentTab(parent);
        }
        return tab;
    }

    /** Opens the URL in a new tab, or in the current one when all tabs are open. */
    public WebTab openUrl(Activity activity, String url) {
        if (shouldReuseTab() && currentTab != null) {
            currentTab.changeUrl(url);
            return currentTab;
        }
        return openTab(activity, url);
    }

    /** Opens a URL that another app handed over, and remembers it as the source. */
    public WebTab openSource(Activity activity, String url) {
        setSource(url);
        return openUrl(activity, url);
    }

    public void setSource(String url) {
        source = url;
    }

    /** A download link opens in a tab, whose web view hands the file to the download sheet. */
    public WebTab download(Activity activity, String url) {
        return openTab(activity, url);
    }

    /** Opens a new blank tab carrying the tag, whose first-time tip the browser shows. */
    public void showDialog(Activity activity, String tag) {
        openTab(activity, BLANK_PAGE, tag);
    }

    public void select(WebTab tab) {
        WebTab old = currentTab;
        currentTab = tab;
        if (old != tab && tabChangeListener != null) {
            tabChangeListener.onTabSwitched(old, tab);
        }
    }

    /** Closes the tab; the parent tab, else the nearest one, is shown in its place. */
    public void closeTab(WebTab tab) {
        int index = tabs.indexOf(tab);
        if (index < 0) {
            return;
        }
        tabs.remove(index);
        for (WebTab other : tabs) {
            if (other.getParentTab() == tab) {
                other.setParentTab(null);
            }
        }
        if (tab == currentTab) {
            WebTab next = tab.getParentTab();
            if (next == null && !tabs.isEmpty()) {
                next = tabs.get(Math.min(index, tabs.size() - 1));
            }
            select(next);
        }
        tab.destroy();
        if (tabChangeListener != null) {
            tabChangeListener.onTabRemoved(tab);
        }
        notifyCount();
    }

    /** Whether Back has somewhere to go: the tab's history, or the tab that opened it. */
    public boolean canGoBack() {
        return currentTab != null && (currentTab.canNavigateBack() || currentTab.getParentTab() != null);
    }

    /** Back in the current tab's history; at its start, the tab closes and its parent shows. */
    public void goBack() {
        if (currentTab != null && !currentTab.navigateBack()) {
            closeTab(currentTab);
        }
    }

    /** Closes every tab. */
    public void release() {
        for (WebTab tab : new ArrayList<>(tabs)) {
            closeTab(tab);
        }
        source = null;
    }

    private void notifyCount() {
        if (tabCountListener != null) {
            tabCountListener.onTabCountChanged(tabs.size());
        }
    }

    public interface TabChangeListener {

        void onTabSwitched(WebTab oldTab, WebTab newTab);

        void onTabRemoved(WebTab tab);

        void onTabAdded(WebTab tab);
    }

    public interface TabCountListener {

        void onTabCountChanged(int tabCount);

        void onTabLimitReached();
    }
}
