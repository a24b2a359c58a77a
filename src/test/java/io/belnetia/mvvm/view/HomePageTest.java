/*
 * Tests the home grid and two pages driven by FirebaseRemoteConfig defaults. showHome shows
 * HomeView, runs pending main-thread work and measures and lays out the grid at 480 by 2000 so
 * that view holders exist to count and click. Teardown releases the TabManager instance and
 * replaces the remote-config defaults, because both are reached through static getInstance calls
 * and would otherwise carry state into the next test.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.R;
import io.belnetia.common.share.ShareItemFactory;
import io.belnetia.pojo.TabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomePageTest {

    private EasyFragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TabManager.getInstance().release();
        // Replaces whatever defaults a test set with a single one-entry map, so the next test
        // reads the same values as a fresh run.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("", ""));
    }

    private RecyclerView showHome() {
        HomeView home = new HomeView();
        home.show(activity, false);
        // Runs posted main-thread work so the adapter is filled before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home.getView().findViewById(R.id.rv_list);
        // Without an exact measure and a layout pass the RecyclerView binds no children, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid;
    }

    @Test
    public void gridShowsTheSiteTilesAndTheSponsoredAction() {
        RecyclerView grid = showHome();
        // a space, the five sites and the Sponsored action (no interstitial is loaded)
        assertEquals(7, grid.getAdapter().getItemCount());
        // View types are layout resource ids: position 0 is the space, 1 the first site tile and
        // 6, the last of seven, the action.
        assertEquals(R.layout.layout_space_item, grid.getAdapter().getItemViewType(0));
        assertEquals(R.layout.layout_hot_site_item, grid.getAdapter().getItemViewType(1));
        assertEquals(R.layout.layout_action_item, grid.getAdapter().getItemViewType(6));
    }

    @Test
    public void tappingASiteTileOpensItInATab() {
        RecyclerView grid = showHome();
        // Position 1 is the first site tile; the click opens exactly one tab in the shared
        // TabManager, which tearDown releases.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, TabManager.getInstance().getTabs().size());
    }

    @Test
    public void remoteRecommendationsStopAtTheirHiddenKeys() {
        // Title and list are read under the same key "", which cannot be both a text and a list.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("",
                "{\"\": [{\"url\": \"http://example.test\", \"title\": \"Site\", \"packageName\": \"x.y\"}]}"));
        // The defaults yield no remote share items, and the grid keeps the same seven items as
        // without them.
        assertTrue(ShareItemFactory.getRemoteShareItems(activity).isEmpty());
        assertEquals(7, showHome().getAdapter().getItemCount());
    }

    @Test
    public void sponsoredPageStopsWhereItsHiddenKeysCollide() {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("",
                "[{\"title\": \"App\", \"downloadUrl\": \"http://example.test/app.apk\"}]"));
        // The items and the loaded flag are set under the same key "": the list is handed the flag.
        assertThrows(IllegalArgumentException.class, () -> new SponsoredView().show(activity, true));
    }
}
