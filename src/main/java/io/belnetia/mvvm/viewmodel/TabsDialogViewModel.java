/*
 * Wraps the TabManager singleton: it closes and selects tabs, shows the tab dialog under
 * dialogTag, and posts either the full tab list or the current tab under tabsKey.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Activity;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.lib.valuebinding.recyclerview.DataOperation;

import com.StringDecoder;

import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.WebTab;

public class TabsDialogViewModel extends BaseViewModel {
    public static final String tabsKey = StringDecoder.decode(new byte[]{}, "");
    public static final String dialogTag = StringDecoder.decode(new byte[]{}, "");
    private TabManager tabManager;

    public TabsDialogViewModel() {
        super();
        // The singleton is captured once, so every method works on the same manager.
        tabManager = TabManager.getInstance();
    }

    public void closeTab(WebTab tab) {
        tabManager.closeTab(tab);
        // The full list is reposted after a close so observers see the removal.
        publishTabs();
    }

    public WebTab getCurrentTab() {
        return tabManager.getCurrentTab();
    }

    public void selectTab(WebTab tab) {
        // Selecting posts nothing; callers use publishCurrentTab or publishTabs to notify
        // observers.
        tabManager.select(tab);
    }

    public void publishTabs() {
        postValue(tabsKey, tabManager.getTabs());
    }

    public void publishCurrentTab() {
        WebTab tab = getCurrentTab();
        // With no current tab, nothing is posted.
        if (tab != null) {
            postValue(tabsKey, DataOperation.create(4, tab));
        }
    }

    public void showDialog(Activity activity) {
        tabManager.showDialog(activity, dialogTag);
    }
}
