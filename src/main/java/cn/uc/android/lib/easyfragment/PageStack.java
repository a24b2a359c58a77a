/*
 * Keeps the pages of an EasyFragmentActivity in a list, with the top page last, and moves them on
 * and off the activity's content view. push adds a page's fragment and passes page enter from the
 * old top to the new one. remove marks the page closing and plays its exit animation when asked.
 * detach then drops the page, sends leave and finish, removes the fragment and re-enters the new
 * top. Default animations and swipe back stay off until enabled.
 */
package cn.uc.android.lib.easyfragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages an EasyFragmentActivity shows, the top one last. Each page lies over the ones below it
 * in the activity's content view.
 */
public class PageStack {

    private final EasyFragmentActivity activity;
    private final List<EasyFragment> pages = new ArrayList<>();
    private boolean animationEnabled;
    private boolean swipeBackEnabled;
    /**
     * Milliseconds for the default slide in both directions.
     */
    private int animationDuration = 300;

    PageStack(EasyFragmentActivity activity) {
        this.activity = activity;
    }

    public EasyFragment top() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int size() {
        return pages.size();
    }

    public void enableAnimation() {
        animationEnabled = true;
    }

    public void enableSwipeBack() {
        swipeBackEnabled = true;
    }

    public void setAnimationDuration(int millis) {
        animationDuration = millis;
    }

    /**
     * Closes the pages above the top-most page of the class; with createIfMissing a new one is
     * shown when the stack holds none.
     */
    public void popTo(Class<? extends EasyFragment> pageClass, boolean animate, boolean createIfMissing) {
        // Searches from the top down, so the top-most instance, subclasses included, is kept. With
        // pages [Home, List, Detail] and List, index is 1 and only Detail is removed.
        // pageClass.newInstance needs a public no-argument constructor, and its failures come out
        // as IllegalArgumentException.
        int index = pages.size() - 1;
        while (index >= 0 && !pageClass.isInstance(pages.get(index))) {
            index--;
        }
        if (index < 0) {
            if (createIfMissing) {
                try {
                    pageClass.newInstance().show(activity, animate);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return;
        }
        for (int i = pages.size() - 1; i > index; i--) {
            // pages.size() is read again at each step. When the top page's exit is animated, that
            // page stays listed and the pages below it detach at once. When the top page detaches
            // at once, the next page becomes last and is animated too.
            remove(pages.get(i), animate && i == pages.size() - 1);
        }
    }

    void push(EasyFragment page, boolean animate) {
        EasyFragment below = top();
        pages.add(page);
        // Set before the commit, which creates the view synchronously, so onViewCreated sees it.
        page.setEnterAnimated(animate);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNowAllowingStateLoss();
        // Leave on the old top comes before enter on the new one.
        if (below != null) {
            below.dispatch(EasyFragment.STAGE_PAGE_LEAVE);
        }
        page.dispatch(EasyFragment.STAGE_PAGE_ENTER);
    }

    void remove(EasyFragment page, boolean animate) {
        // Unlisted and already-closing pages are ignored, so a back press and a swipe on the same
        // page remove it only once.
        if (!pages.contains(page) || page.isClosing()) {
            return;
        }
        page.setClosing();
        View view = page.getView();
        if (animate && view != null) {
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // detach runs on a later pass of the view's queue, after the animation
                    // callback has returned.
                    view.post(() -> detach(page));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            View content = activity.findViewById(android.R.id.content);
            // A page that plays its own exit must call listener.onAnimationEnd, since only that
            // call detaches it.
            if (page.onExitAnimation(view, content, listener)) {
                return;
            }
            if (animationEnabled && page.isAnimated()) {
                slide(view, 0, 1, listener);
                return;
            }
        }
        detach(page);
    }

    /** Plays the page's enter animation: its own, else the default slide when animations are on. */
    void playEnter(EasyFragment page, View view, Animation.AnimationListener listener) {
        View content = activity.findViewById(android.R.id.content);
        if (page.onEnterAnimation(view, content, listener)) {
            return;
        }
        if (animationEnabled && page.isAnimated()) {
            slide(view, 1, 0, listener);
        } else {
            // With no animation, the listener ends at once with a null Animation, so
            // onContentShown runs without delay.
            listener.onAnimationEnd(null);
        }
    }

    private void slide(View view, float fromX, float toX, Animation.AnimationListener listener) {
        // Offsets are fractions of the view's own width: 1 to 0 slides in from the right, and 0 to
        // 1 slides out to it.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(animationDuration);
        slide.setAnimationListener(listener);
        view.startAnimation(slide);
    }

    /** Whether a swipe from the left edge may close the top page. */
    boolean canSwipeBack() {
        EasyFragment top = top();
        // The bottom page can never be swiped away.
        return swipeBackEnabled && pages.size() > 1 && top != null && top.isSwipeBackEnabled();
    }

    private void detach(EasyFragment page) {
        // Returns when the page was already detached, so a second detach sends nothing.
        if (!pages.remove(page)) {
            return;
        }
        page.dispatch(EasyFragment.STAGE_PAGE_LEAVE);
        page.dispatch(EasyFragment.STAGE_PAGE_FINISH);
        // The fragment transaction is skipped once the fragment manager is destroyed, but the page
        // events above are still sent.
        if (!activity.getSupportFragmentManager().isDestroyed()) {
            activity.getSupportFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
        }
        EasyFragment top = top();
        if (top != null) {
            top.dispatch(EasyFragment.STAGE_PAGE_ENTER);
        }
    }
}
