package cn.uc.android.lib.easyfragment;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * Hosts a stack of pages (EasyFragment). Back goes to the top page first, then closes it; with
 * swipe back on, a swipe from the left edge over a third of the width closes it too.
 */
public class EasyFragmentActivity extends AppCompatActivity {

    private final PageStack viewStack = new PageStack(this);
    private float swipeStartX = -1;

    public PageStack getViewStack() {
        return viewStack;
    }

    @Override
    public void onBackPressed() {
        EasyFragment top = viewStack.top();
        if (top != null && top.onBackPressed()) {
            return;
        }
        if (top != null && viewStack.size() > 1) {
            top.close(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int edge = (int) (24 * getResources().getDisplayMetrics().density);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeStartX = viewStack.canSwipeBack() && event.getX() < edge ? event.getX() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
            boolean far = event.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f;
            swipeStartX = -1;
            if (far && viewStack.canSwipeBack()) {
                viewStack.top().close(true);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
