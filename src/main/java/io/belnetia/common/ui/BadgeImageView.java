/*
 * An image view whose only drawable is a badge built in every constructor; the setters pass
 * colours, stroke and padding straight to that drawable, and setBadgeNumber hides the whole view
 * unless the count is positive.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.StringDecoder;

public class BadgeImageView extends AppCompatImageView {

    /**
     * Created in initBadge and installed as the image, so the setters below can change it without
     * replacing the drawable.
     */
    private SplitBadgeDrawable badge;

    public BadgeImageView(Context context) {
        super(context);
        initBadge();
    }

    public BadgeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBadge();
    }

    public BadgeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBadge();
    }
    
    private void initBadge() {
        badge = new SplitBadgeDrawable.Builder()
                .setMode(1)
                .build();
        setImageDrawable(badge);
    }

    public void setBadgeDrawablePadding(final int padding) {
        badge.setPadding(padding, padding, padding, padding, 0f);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.badge.setStrokeWidth(strokeWidth);
    }

    public void setBadgeColor(int color) {
        this.badge.setBackgroundColor(color);
    }

    public void setStrokeColor(int color) {
        this.badge.setStrokeColor(color);
    }

    public void setTextColor(int color) {
        this.badge.setTextColor(color);
    }

    /**
     * Zero and negative counts make the view GONE, so it takes no layout space, yet the value is
     * still stored and the drawable redrawn; for example, 3 shows the view and 0 hides it.
     */
    public void setBadgeNumber(int number) {
        if (badge == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        }

        if (number > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        badge.setValue(number);
        badge.invalidateSelf();
    }
}
