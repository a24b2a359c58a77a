// Stand-in for the BetterVideoPlayer library's player view. Decoding and drawing video are a
// device's: this view keeps its source, shows its toolbar, plays nothing and is never full screen.
package com.halilibo.bettervideoplayer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.FrameLayout;

public class BetterVideoPlayer extends FrameLayout {
    private final Toolbar toolbar;
    private Uri source;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        toolbar.setVisibility(GONE);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showToolbar() {
        toolbar.setVisibility(VISIBLE);
    }

    public void setAutoPlay() {
    }

    public void setFullscreenActivity(Activity activity) {
    }

    public void enableSwipeGestures(Window window) {
    }

    public void setSource(Uri source) {
        this.source = source;
    }

    public Uri getSource() {
        return source;
    }

    public boolean isFullscreen() {
        return false;
    }
}
