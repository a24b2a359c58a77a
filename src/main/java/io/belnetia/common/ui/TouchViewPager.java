package io.belnetia.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of the browser's home and history pages.
 */
public class TouchViewPager extends ViewPager {

    public TouchViewPager(Context context) {
        super(context);
    }
}
