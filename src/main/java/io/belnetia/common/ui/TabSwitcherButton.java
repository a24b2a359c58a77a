/*
 * Shows the open-tab count through a TabCountDrawable that is set as the button's image.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The toolbar button that shows how many tabs are open.
 */
public class TabSwitcherButton extends AppCompatImageView {

    private final TabCountDrawable drawable;

    public TabSwitcherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = new TabCountDrawable(context);
        setImageDrawable(drawable);
    }

    /**
     * Updates the drawn count and reuses the number as the content description, so accessibility
     * services read it aloud.
     */
    public void setCount(int count) {
        drawable.setCount(count);
        setContentDescription(String.valueOf(count));
    }
}
