/*
 * Shows three mvvm.view pages on a plain EasyFragmentActivity built fresh for each test. The
 * bookmarks and history pages are expected to throw IllegalArgumentException from show. The user
 * guide is expected to show its enter button and hide skip, then on enter store a preference flag
 * and leave the view stack empty.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import io.belnetia.R;
import io.belnetia.common.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarksHistoryGuideTest {

    private EasyFragmentActivity activity;

    @Before
    public void setUp() {
        // setup takes the host through create, start and resume, so pages can be shown straight
        // away.
        activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
    }

    @Test
    public void bookmarksPageStopsAtTheHiddenDatabaseName() {
        assertThrows(IllegalArgumentException.class, () -> new BookmarkView().show(activity, false));
    }

    @Test
    public void historyListStopsAtTheHiddenDatabaseName() {
        assertThrows(IllegalArgumentException.class, () -> new HistoryView().show(activity, false));
    }

    @Test
    public void guideClosesAndIsRememberedOnEnter() {
        UserGuideView guide = new UserGuideView();
        guide.show(activity, false);
        View enter = guide.getView().findViewById(R.id.tv_enter);
        // The guide's pages are the social items, of which the app has none: the only page is the last.
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(View.GONE, guide.getView().findViewById(R.id.tv_skip).getVisibility());
        assertFalse(PreferenceStore.getBoolean(activity, ""));
        enter.performClick();
        assertTrue(PreferenceStore.getBoolean(activity, ""));
        // An empty stack means the guide removed itself when enter was clicked.
        assertEquals(0, activity.getViewStack().size());
    }
}
