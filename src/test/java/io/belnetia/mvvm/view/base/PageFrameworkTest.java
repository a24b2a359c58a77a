/*
 * Tests the base page frame through AboutView on EasyFragmentActivity: a page's layout sits in the
 * frame's content container, pages push onto the activity's view stack and pop on back, and the
 * frame switches among loading, error and content states. Each test builds a fresh activity, so
 * the view stack starts empty.
 */
package io.belnetia.mvvm.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import io.belnetia.R;
import io.belnetia.mvvm.view.AboutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageFrameworkTest {

    private EasyFragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
    }

    @Test
    public void pageShowsItsLayoutInTheBaseFrame() {
        AboutView about = new AboutView();
        about.show(activity, false);

        View root = about.getView();
        View container = root.findViewById(R.id.easyfragment_layout_content_container);
        assertNotNull(container.findViewById(R.id.tv_version));
        // The page root is attached directly under the activity's content view.
        assertSame(root.getParent(), activity.findViewById(android.R.id.content));
        Toolbar toolbar = root.findViewById(R.id.tb_toolbar);
        // The toolbar has a navigation icon, the back control the stacking test later clicks.
        assertNotNull(toolbar.getNavigationIcon());
        assertSame(about, activity.getViewStack().top());
    }

    @Test
    public void secondPageStacksAndBackReturns() {
        AboutView first = new AboutView();
        first.show(activity, false);
        AboutView second = new AboutView();
        second.show(activity, true);
        assertEquals(2, activity.getViewStack().size());
        assertSame(second, activity.getViewStack().top());

        // Back pops the top page; idling the main looper lets the pending fragment removal run
        // before isAdded is checked.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, activity.getViewStack().top());
        assertEquals(1, activity.getViewStack().size());
        assertFalse(second.isAdded());

        // The toolbar's first child is clicked as its navigation button; on the last page this
        // empties the stack.
        first.getView().<Toolbar>findViewById(R.id.tb_toolbar).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getViewStack().size());
    }

    @Test
    public void loadingErrorAndContentStates() {
        AboutView about = new AboutView();
        about.show(activity, false);
        View root = about.getView();
        View content = root.findViewById(R.id.easyfragment_layout_content_container);

        // Loading hides the content container and shows the given text.
        about.showLoading("Wait");
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("Wait", ((TextView) root.findViewById(R.id.easyfragment_tv_loading_text)).getText().toString());

        // The error state shows the message with the retry button hidden and the loading block's
        // container hidden.
        about.showErrorMessage("Broken");
        View error = root.findViewById(R.id.easyfragment_tv_error_text);
        assertEquals("Broken", ((TextView) error).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.easyfragment_btn_retry).getVisibility());
        assertEquals(View.GONE, ((View) root.findViewById(R.id.easyfragment_tv_loading_text).getParent()).getVisibility());

        // Showing content hides the error block's container again.
        about.showContent();
        assertTrue(about.isContentVisible());
        assertEquals(View.GONE, ((View) error.getParent()).getVisibility());

        about.setToolbarTitle("About");
        assertEquals("About", about.getToolbar().getTitle().toString());
    }
}
