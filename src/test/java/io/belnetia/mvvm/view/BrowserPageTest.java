/*
 * Shows BrowserView and related pages on a plain EasyFragmentActivity and drives them through
 * their widgets: the address bar, the search-engine picker, the toolbar menu and the tabs dialog.
 * Tab state lives in the TabManager singleton, read here as router and released after each test.
 * The suggestion test uses SuggestionAdapter without any page, and the tabs-dialog test idles the
 * looper freely because it shows no BrowserView.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import com.file.manager.activities.FileManagerActivity;

import io.belnetia.R;
import io.belnetia.adapter.SuggestionAdapter;
import io.belnetia.common.util.AdBlockFilter;
import io.belnetia.common.util.PreferenceStore;
import io.belnetia.download.DownloadManager;
import io.belnetia.pojo.TabManager;
import io.belnetia.search.BrowserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The browser page's History tab loads from the app database when the pager first creates it,
 * on the next turn of the main looper, and stops there at the hidden database name; so these
 * tests drive the page before that turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserPageTest {

    private EasyFragmentActivity activity;
    private BrowserView browser;
    private final TabManager router = TabManager.getInstance();

    @Before
    public void setUp() {
        DownloadManager.init(RuntimeEnvironment.getApplication());
        // showBrowser is left to each test so that tests without a browser can idle the looper.
        activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
    }

    private void showBrowser() {
        browser = new BrowserView();
        browser.show(activity, false);
    }

    @After
    public void tearDown() {
        router.release();
    }

    private SearchView searchView() {
        return browser.getView().findViewById(R.id.search);
    }

    private void clickMenu(int id) {
        Toolbar toolbar = browser.getView().findViewById(R.id.tb_toolbar);
        // performIdentifierAction runs the menu item's handler as a tap would, without the menu
        // being drawn.
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void addressBarOpensThePageInATab() {
        showBrowser();
        searchView().setText("example.com");
        searchView().onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(1, router.getTabs().size());
        assertEquals("http://example.com/", router.getCurrentTab().getUrl());
        assertEquals("http://example.com/", searchView().getText().toString());
    }

    @Test
    public void chosenSearchEngineIsKept() {
        showBrowser();
        SearchView search = searchView();
        // The search view gets a 400x40 box so the touch at x=2, y=20 falls at its left edge,
        // where the engine picker opens.
        search.layout(0, 0, 400, 40);
        long now = SystemClock.uptimeMillis();
        // Arguments are downTime, eventTime, action, x, y and metaState; only ACTION_UP is sent,
        // with no matching down.
        search.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 20, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView engines = dialog.getListView();
        // Eight engines are listed; clicking position 3 is read back as 3 from BrowserStore.
        assertEquals(8, engines.getAdapter().getCount());
        engines.performItemClick(null, 3, 3);
        assertEquals(3, new BrowserStore().count(activity));
    }

    @Test
    public void suggestionsWhileTypingStopAtTheHiddenCharset() throws Exception {
        // Two recent searches stored newline-separated under recent_searches.
        PreferenceStore.putString(activity, "recent_searches", "http://example.com/video\nhttp://other.test/");
        SuggestionAdapter adapter = new SuggestionAdapter(activity);
        boolean[] done = new boolean[1];
        // Filtering runs on a worker thread and publishes through the main looper, so the loop
        // idles it until the callback sets done, for up to 10 s.
        adapter.getFilter().filter("example", count -> done[0] = true);
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // done is checked first so a zero count below cannot just mean the filter had not
        // finished.
        assertTrue(done[0]);
        // Both providers encode the typed text in a hidden charset (""), which Java refuses, so
        // neither the engine nor the recent searches offer anything.
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void adBlockIsToggledFromTheMenu() {
        showBrowser();
        // The state is read first so the check holds whichever state earlier tests left the
        // singleton in.
        boolean before = AdBlockFilter.getInstance().isEnabled();
        clickMenu(R.id.mi_ad_block);
        assertEquals(!before, AdBlockFilter.getInstance().isEnabled());
        // The blocked response's reason phrase is hidden, and Android refuses an empty one.
        assertThrows(IllegalArgumentException.class, () -> AdBlockFilter.getInstance().getEmptyResponse());
    }

    @Test
    public void menuItemsOpenTheirPages() {
        showBrowser();
        clickMenu(R.id.mi_about);
        // Each of these menu items pushes its page on top of the host's view stack.
        assertTrue(activity.getViewStack().top() instanceof AboutView);
        clickMenu(R.id.mi_download_manager);
        assertTrue(activity.getViewStack().top() instanceof DownloadManagerView);
        clickMenu(R.id.mi_accelerate_network);
        assertTrue(activity.getViewStack().top() instanceof NetworkAccelerationControlView);
        clickMenu(R.id.mi_download_dir);
        // The download-dir item starts another activity, whose intent Robolectric records instead
        // of launching it.
        assertEquals(FileManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Bookmarks load from the database, the sponsored list collides with its flag: both stop.
        assertThrows(IllegalArgumentException.class, () -> clickMenu(R.id.mi_bookmark));
        assertThrows(IllegalArgumentException.class, () -> clickMenu(R.id.mi_sponsored));
    }

    @Test
    public void historyTabStopsAtTheHiddenDatabaseName() {
        showBrowser();
        // Idling the main looper runs the History tab's first load, whose exception comes out of
        // idle.
        assertThrows(IllegalArgumentException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void tabsDialogListsClosesAndAddsTabs() {
        EasyFragmentActivity host = activity;
        // Tabs are opened through the router before the dialog is shown, so its list starts with
        // two entries.
        router.openTab(host, "http://one.test/");
        router.openTab(host, "http://two.test/");
        TabsDialogView dialog = new TabsDialogView();
        dialog.show(host, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getView().findViewById(R.id.rv_tab_list);
        // The list is measured and laid out by hand because nothing lays out the host window here,
        // and rows exist only after layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // Deleting the first row closes its tab; the new-tab button then adds an about:blank tab
        // and makes it current.
        list.getChildAt(0).findViewById(R.id.deleteAction).performClick();
        assertEquals(1, router.getTabs().size());
        dialog.getView().findViewById(R.id.iv_new_tab).performClick();
        assertEquals(2, router.getTabs().size());
        assertEquals("about:blank", router.getCurrentTab().getUrl());
    }

    @Test
    public void newTabShowsItsFirstTimeTipAsItOpens() {
        showBrowser();
        TabsDialogView dialog = new TabsDialogView();
        dialog.show(activity, false);
        dialog.getView().findViewById(R.id.iv_new_tab).performClick();
        // The browser's overlay is visible right after the click, with no looper idle in between.
        assertEquals(View.VISIBLE, browser.getView().findViewById(R.id.layout_browser_overlay).getVisibility());
    }
}
