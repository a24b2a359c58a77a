/*
 * Turns the WebView's vertical drags into nested scrolls, so that an enclosing nested-scrolling
 * parent can take part of each move before and after the page scrolls. onTouchEvent starts a
 * nested scroll on down. On each move it offers the move to the parent first, lets the WebView
 * scroll by what is left, then reports what it scrolled and what it did not. Any other action ends
 * the nested scroll. Every NestedScrollingChild method forwards to one NestedScrollingChildHelper.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling, so that a collapsing app bar follows the page.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    private final NestedScrollingChildHelper helper = new NestedScrollingChildHelper(this);
    /**
     * Scratch arrays the helper fills: consumed holds what the parent took, and offset holds how
     * far this view moved in the window.
     */
    private final int[] consumed = new int[2];
    private final int[] offset = new int[2];
    /**
     * lastY is the raw y of the previous event, corrected by parent shifts; offsetY sums those
     * shifts since the last down, which resets it to zero.
     */
    private int lastY;
    private int offsetY;

    public NestedScrollWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent tracked = MotionEvent.obtain(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            offsetY = 0;
        }
        // Shifts the copy by the accumulated parent movement, so the WebView sees a steady touch
        // position while the view itself moves.
        tracked.offsetLocation(0, offsetY);
        int y = (int) event.getY();
        boolean handled;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                handled = super.onTouchEvent(tracked);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: lastY 500 and y 480 give dy 20; if the parent takes 15 and moves the
                // view by -15, dy becomes 5, offsetY becomes -15 and lastY becomes 495.
                int dy = lastY - y;
                if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                    dy -= consumed[1];
                    offsetY += offset[1];
                }
                lastY = y - offset[1];
                int oldScrollY = getScrollY();
                handled = super.onTouchEvent(tracked);
                // This is what the WebView itself scrolled; the rest of dy goes to the parent as
                // unconsumed.
                int scrolled = getScrollY() - oldScrollY;
                if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offset)) {
                    offsetY += offset[1];
                    lastY -= offset[1];
                }
                break;
            // Up, cancel and any other action end the nested scroll after the WebView has handled
            // the event.
            default:
                handled = super.onTouchEvent(tracked);
                stopNestedScroll();
                break;
        }
        // tracked is a copy made by MotionEvent.obtain, so it is recycled here.
        tracked.recycle();
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        helper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return helper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return helper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        helper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return helper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            int[] offsetInWindow) {
        return helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return helper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return helper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return helper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
