/*
 * Inflates an icon layout, adds it at the end of a Toolbar and attaches the click listener to its
 * image; when a badge is asked for, the layout's badge view is styled with the primary color, a
 * white 1dp stroke and 4dp padding. The container is kept so its visibility can later be switched
 * as a whole.
 */
package io.belnetia.common.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import io.belnetia.R;

/**
 * 工具栏图标
 */
public class ToolbarIcon {

    private Toolbar toolbar;
    private View iconContainer;
    private BadgeImageView badgeView;

    public ToolbarIcon(Toolbar toolbar, @DrawableRes int resId, boolean needBadge, View.OnClickListener clickListener) {
        this.toolbar = toolbar;
        // Inflating with the toolbar as parent but not attached gives Toolbar.LayoutParams, which
        // the cast below relies on; addView attaches it afterwards.
        iconContainer = LayoutInflater.from(this.toolbar.getContext()).inflate(R.layout.easyfragment_layout_toolbar_icon,
                toolbar, false);
        ImageView view = (ImageView) iconContainer.findViewById(R.id.iv_icon);
        view.setImageResource(resId);
        view.setOnClickListener(clickListener);
        view.setVisibility(View.VISIBLE);
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) iconContainer.getLayoutParams();
        layoutParams.gravity = Gravity.END;
        toolbar.addView(iconContainer);
        if (needBadge) {
            badgeView = (BadgeImageView) iconContainer.findViewById(R.id.iv_badge);
            badgeView.setBadgeColor(this.toolbar.getContext().getResources().getColor(R.color.colorPrimary));
            badgeView.setStrokeWidth((int) dpToPx(1));
            badgeView.setStrokeColor(Color.WHITE);
            badgeView.setBadgeDrawablePadding((int) dpToPx(4));
        }
    }

    public void setIconVisibility(int v) {
        iconContainer.setVisibility(v);
    }


    private static float dpToPx(float dp) {
        return (dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f;
    }
}
