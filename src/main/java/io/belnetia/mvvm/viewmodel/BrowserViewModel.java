/*
 * Gathers browser state for the view: the shared TabManager for tabs, a BrowserStore for search
 * engine entries, and a lookup of the site handler for a URL. Most methods delegate directly, and
 * clearBrowsingData resets the current tab before notifying observers under browserKey with a null
 * value.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import com.StringDecoder;
import com.fensadex.registry.HandlerRegistry;
import com.fensadex.registry.SiteHandler;

import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.WebTab;
import io.belnetia.search.BrowserStore;
import io.belnetia.search.icon.SearchEngine;

import java.util.List;

public class BrowserViewModel extends BaseViewModel {

    public static final String browserKey = StringDecoder.decode(new byte[]{}, "");
    public static final String historyKey = StringDecoder.decode(new byte[]{}, "");
    /**
     * Taken from the singleton, so every BrowserViewModel works on the same tabs, and shutdown
     * calls release on that shared instance.
     */
    private TabManager tabManager = TabManager.getInstance();
    private BrowserStore store = new BrowserStore();

    public void shutdown() {
        tabManager.release();
    }

    public void clearBrowsingData() {
        getCurrentTab().reset();
        notifyChange(browserKey, null);
    }

    public void addEntry(Context context, SearchEngine engine) {
        store.add(context, engine);
    }

    public List<SearchEngine> getEntries() {
        return store.list();
    }

    public int getEntryCount(Context context) {
        return store.count(context);
    }

    public SearchEngine getEntry(Context context) {
        return store.get(context);
    }

    public String getScriptForUrl(String url) {
        // Returns the name of the handler HandlerRegistry finds for the URL, or null when it finds
        // none.
        SiteHandler handler = HandlerRegistry.find(url);
        if (handler != null) {
            return handler.getName();
        }
        return null;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    public WebTab getCurrentTab() {
        return tabManager.getCurrentTab();
    }
}
