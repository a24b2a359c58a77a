/*
 * A CoordinatorLayout behavior that ties a LinearLayout child to an AppBarLayout sibling:
 * layoutDependsOn picks out the app bar, and each change in its position runs translateWithAppBar,
 * which shifts the child by the distance the bar has moved.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 使布局随 AppBarLayout 的滑动反向平移
 */
public class BottomBarBehavior extends CoordinatorLayout.Behavior {

    /**
     * The app bar's top at its first reported change; -1 means it has not been captured yet.
     */
    private int initialTop = -1;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependsOnAppBar(parent, (LinearLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return translateWithAppBar(parent, (LinearLayout) child, dependency);
    }

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dependsOnAppBar(CoordinatorLayout parent, LinearLayout child,
                                   View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean translateWithAppBar(CoordinatorLayout parent, LinearLayout child,
                                       View dependency) {
        if (initialTop == -1) {
            initialTop = dependency.getTop();
        }

        // If the app bar's top starts at 0 and scrolls to -120, translationY becomes 120, moving
        // the child down as far as the bar moved up.
        float translationY = -dependency.getTop() + initialTop;
        child.setTranslationY(translationY);
        return true;
    }
}
