/*
 * Turns a support Fragment into a page of an EasyFragmentActivity's PageStack. show and close go
 * through the host's stack, which adds or removes the fragment and sends page events back through
 * dispatch. When the view is made, onCreateView walks the class chain below EasyFragment for
 * layout annotations, inflates the base frame and page layout, and injects the annotated fields.
 * onViewCreated then runs the onViewCreated and loadData hooks and the enter animation before
 * onContentShown. Every fragment callback and page event reaches the hooks and the registered
 * LifecycleListeners through dispatch, whose pageVisible flag keeps enter and leave paired.
 */
package cn.uc.android.lib.easyfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.ContainerLayout;
import cn.uc.android.lib.easyfragment.annotation.ContentLayout;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.easyfragment.annotation.PageLayout;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of an EasyFragmentActivity. Its layout comes from its class annotations: a base frame
 * (ContentLayout value) with the page's layout inflated into the frame's container, or the page's
 * layout alone as its root. Annotated fields take their views before onViewCreated.
 */
public class EasyFragment extends Fragment {

    /**
     * Stage numbers for dispatch and addDisposable. In the listener switch, dispatch maps 1 to 9
     * to the matching LifecycleListener method and sends every other number, 10 included, to
     * onDestroy.
     */
    public static final int STAGE_CREATE = 1;
    public static final int STAGE_START = 2;
    public static final int STAGE_RESUME = 3;
    public static final int STAGE_PAGE_ENTER = 4;
    public static final int STAGE_PAGE_LEAVE = 5;
    public static final int STAGE_PAUSE = 6;
    public static final int STAGE_STOP = 7;
    public static final int STAGE_PAGE_FINISH = 8;
    public static final int STAGE_DESTROY_VIEW = 9;
    public static final int STAGE_DESTROY = 10;

    /**
     * Posts to the main looper. Its pending runnables are removed in onDestroy, so a delayed
     * action due after that never runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * When true, onResume and onPause skip the onPageResume and onPagePause hooks.
     */
    private boolean embedded;
    /**
     * PageStack.push sets this before its commit, so it is already in place when onViewCreated
     * reads it during that commit.
     */
    private boolean enterAnimated;
    /**
     * PageStack.remove sets this once and nothing clears it, so later remove calls for this page
     * do nothing.
     */
    private boolean closing;
    /**
     * True between a STAGE_PAGE_ENTER and the next STAGE_PAGE_LEAVE. dispatch drops repeats of
     * either, and onResume and onPause call the page hooks only while it is true.
     */
    private boolean pageVisible;

    public void show(EasyFragmentActivity host, boolean animate) {
        host.getViewStack().push(this, animate);
    }

    /**
     * Does nothing once the fragment is detached, since getNavigator then returns null. The stack
     * also ignores a page that is already closing.
     */
    public void close(boolean animate) {
        EasyFragmentActivity host = getNavigator();
        if (host != null) {
            host.getViewStack().remove(this, animate);
        }
    }

    /**
     * Casts the host, so the page must live in an EasyFragmentActivity. Returns null while
     * detached.
     */
    public EasyFragmentActivity getNavigator() {
        return (EasyFragmentActivity) getActivity();
    }

    /**
     * Needs the page attached, because it calls through the host without a null check.
     */
    public PageStack getViewStack() {
        return getNavigator().getViewStack();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(@IdRes int id) {
        // Returns null before onCreateView and after the view is destroyed. The cast is unchecked,
        // so asking for the wrong view type fails only where the result is assigned.
        View root = getView();
        return root == null ? null : (V) root.findViewById(id);
    }

    public Bundle getArgs() {
        // When the fragment has no arguments, each call returns a new empty Bundle, so values put
        // into it are not kept.
        Bundle args = getArguments();
        return args != null ? args : new Bundle();
    }

    /**
     * Always posts, even from the main thread, so the action runs after the current message. Posts
     * still pending at onDestroy are dropped.
     */
    public void runOnUiThread(Runnable action) {
        handler.post(action);
    }

    public void runOnUiThread(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    /** Releases the resource when the page reaches the stage (STAGE_*); null holds nothing to release. */
    public <R> void addDisposable(int stage, R resource, Consumer<R> release) {
        // A null resource registers nothing, so no release is called later.
        if (resource == null) {
            return;
        }
        // The release runs once, at the first dispatch of the stage after this call, and then its
        // listener removes itself. A stage that has already passed fires only if it comes again,
        // as page enter and leave can. For example, addDisposable(STAGE_DESTROY_VIEW, d,
        // Disposable::dispose) disposes d in onDestroyView. Any exception from the consumer comes
        // out wrapped in IllegalStateException.
        addLifecycleListener(new StageListener(stage, () -> {
            try {
                release.accept(resource);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    /** A page inside a pager: its page events come from the page that holds the pager. */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    // hooks

    public void onViewCreated() {
    }

    /**
     * Called right after the onViewCreated hook and before the enter animation starts.
     */
    public void loadData() {
    }

    /**
     * Called when the enter animation ends while the view still exists, or at once when no
     * animation plays.
     */
    public void onContentShown() {
    }

    public void onViewDestroyed() {
    }

    public void onPageEnter() {
    }

    public void onPageLeave() {
    }

    /**
     * Called from onResume only when the page is not embedded and is between page enter and page
     * leave.
     */
    public void onPageResume() {
    }

    public void onPagePause() {
    }

    /**
     * Called when the stack detaches the page, after its page leave.
     */
    public void onPageFinish() {
    }

    /**
     * Return true to consume back. The activity then neither closes the page nor finishes.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returning false turns off the default slide for both entering and leaving. onEnterAnimation
     * and onExitAnimation are still asked first.
     */
    public boolean isAnimated() {
        return true;
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean hasTitleBar() {
        return true;
    }

    /** Plays the page's own enter animation and returns true, or returns false for the default one. */
    public boolean onEnterAnimation(View rootView, View dimView, Animation.AnimationListener listener) {
        return false;
    }

    /** Plays the page's own exit animation and returns true, or returns false for the default one. */
    public boolean onExitAnimation(View rootView, View dimView, Animation.AnimationListener listener) {
        return false;
    }

    // the fragment's life

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A listener must be added before this call to hear STAGE_CREATE, because the stage is not
        // sent again.
        dispatch(STAGE_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Walks from the concrete class up to, but not including, EasyFragment. The nearest class
        // with a non-zero base frame supplies the frame, and the nearest class with a non-zero
        // layout supplies both the layout and its container. For example, A has
        // @ContentLayout(value = frame) and B extends A with @FragmentLayout(layout = page,
        // container = slot). B gives {0, page, slot} and A gives {frame, 0, 0}, so page is
        // inflated into slot inside frame.
        int base = 0;
        int layout = 0;
        int layoutContainer = 0;
        for (Class<?> c = getClass(); c != EasyFragment.class; c = c.getSuperclass()) {
            int[] found = readLayout(c);
            if (base == 0) {
                base = found[0];
            }
            if (layout == 0 && found[1] != 0) {
                layout = found[1];
                layoutContainer = found[2];
            }
        }
        View root;
        if (base != 0) {
            root = inflater.inflate(base, container, false);
            if (layout != 0) {
                // If container is 0 or is not found in the frame, the page layout goes into the
                // frame's root, which must then be a ViewGroup.
                ViewGroup parent = layoutContainer != 0 ? (ViewGroup) root.findViewById(layoutContainer) : null;
                inflater.inflate(layout, parent != null ? parent : (ViewGroup) root, true);
            }
        } else if (layout != 0) {
            // With no base frame, the page layout alone becomes the root. It takes layout params
            // from the fragment's container without being attached to it.
            root = inflater.inflate(layout, container, false);
        } else {
            // With no layout annotation anywhere in the chain the page has no view, so neither
            // injection nor the onViewCreated path runs.
            return null;
        }
        // Fields are injected before the view is returned, so they are set when onViewCreated
        // runs.
        injectViews(root);
        // Pages lie over each other in the same content view. A clickable root consumes touches,
        // so they do not reach the page beneath.
        root.setClickable(true);
        return root;
    }

    /**
     * Returns {base frame, layout, container}. Only the first of ContentLayout, FragmentLayout,
     * ContainerLayout and PageLayout found on the class is read, and a class with none of them
     * yields all zeros.
     */
    private static int[] readLayout(Class<?> c) {
        ContentLayout content = c.getAnnotation(ContentLayout.class);
        if (content != null) {
            return new int[]{content.value(), content.layout(), content.container()};
        }
        FragmentLayout fragment = c.getAnnotation(FragmentLayout.class);
        if (fragment != null) {
            return new int[]{0, fragment.layout(), fragment.container()};
        }
        ContainerLayout containerLayout = c.getAnnotation(ContainerLayout.class);
        if (containerLayout != null) {
            return new int[]{0, containerLayout.layout(), containerLayout.container()};
        }
        PageLayout page = c.getAnnotation(PageLayout.class);
        return new int[]{0, page != null ? page.layout() : 0, 0};
    }

    /**
     * Covers the declared fields, private ones included, of every class from the concrete one up
     * to EasyFragment. BindView wins over InjectView on the same field, and InjectView's id wins
     * over its value. An id absent from the view sets the field to null. A field whose type does
     * not fit the view makes Field.set throw IllegalArgumentException.
     */
    private void injectViews(View root) {
        for (Class<?> c = getClass(); c != EasyFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int id = 0;
                InjectView inject = field.getAnnotation(InjectView.class);
                if (inject != null) {
                    id = inject.id() != 0 ? inject.id() : inject.value();
                }
                BindView bind = field.getAnnotation(BindView.class);
                if (bind != null) {
                    id = bind.id();
                }
                if (id != 0) {
                    try {
                        field.setAccessible(true);
                        field.set(this, root.findViewById(id));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated();
        loadData();
        // enterAnimated was set before the commit that created this view. Without a host, the
        // content is shown at once.
        if (enterAnimated && getNavigator() != null) {
            getNavigator().getViewStack().playEnter(this, view, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The page may have been closed during the animation. Once its view is gone,
                    // onContentShown is skipped.
                    if (getView() != null) {
                        onContentShown();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            onContentShown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatch(STAGE_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatch(STAGE_RESUME);
        // When a page is pushed into a resumed activity, the commit resumes it before
        // STAGE_PAGE_ENTER. pageVisible is therefore still false here, and only onPageEnter
        // follows.
        if (!embedded && pageVisible) {
            onPageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page hook runs before the STAGE_PAUSE listeners, the reverse of the order in
        // onResume.
        if (!embedded && pageVisible) {
            onPagePause();
        }
        dispatch(STAGE_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatch(STAGE_STOP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onViewDestroyed();
        dispatch(STAGE_DESTROY_VIEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatch(STAGE_DESTROY);
        // Drops pending runOnUiThread actions so that none runs on a destroyed page.
        handler.removeCallbacksAndMessages(null);
    }

    void setEnterAnimated(boolean animated) {
        enterAnimated = animated;
    }

    boolean isClosing() {
        return closing;
    }

    void setClosing() {
        closing = true;
    }

    /** Tells the page and its listeners that it reached the stage. */
    void dispatch(int stage) {
        // Page enter and leave are idempotent: a repeat returns before any hook or listener runs.
        // So when detach sends STAGE_PAGE_ENTER to a top page that is already visible, nothing
        // happens.
        switch (stage) {
            case STAGE_PAGE_ENTER:
                if (pageVisible) {
                    return;
                }
                pageVisible = true;
                onPageEnter();
                break;
            case STAGE_PAGE_LEAVE:
                if (!pageVisible) {
                    return;
                }
                pageVisible = false;
                onPageLeave();
                break;
            case STAGE_PAGE_FINISH:
                onPageFinish();
                break;
            default:
                break;
        }
        // Iterates over a copy because a StageListener removes itself from lifecycleListeners
        // while it runs.
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            switch (stage) {
                case STAGE_CREATE: listener.onCreate(); break;
                case STAGE_START: listener.onStart(); break;
                case STAGE_RESUME: listener.onResume(); break;
                case STAGE_PAGE_ENTER: listener.onPageEnter(); break;
                case STAGE_PAGE_LEAVE: listener.onPageLeave(); break;
                case STAGE_PAUSE: listener.onPause(); break;
                case STAGE_STOP: listener.onStop(); break;
                case STAGE_PAGE_FINISH: listener.onPageFinish(); break;
                case STAGE_DESTROY_VIEW: listener.onDestroyView(); break;
                default: listener.onDestroy(); break;
            }
        }
    }

    /** Runs its action once, at its stage. */
    private final class StageListener implements LifecycleListener {

        private final int stage;
        private Runnable action;

        StageListener(int stage, Runnable action) {
            this.stage = stage;
            this.action = action;
        }

        /**
         * Clearing action before running it stops a nested dispatch of the same stage from running
         * it twice.
         */
        private void at(int reached) {
            if (reached == stage && action != null) {
                Runnable run = action;
                action = null;
                lifecycleListeners.remove(this);
                run.run();
            }
        }

        @Override public void onCreate() { at(STAGE_CREATE); }
        @Override public void onStart() { at(STAGE_START); }
        @Override public void onResume() { at(STAGE_RESUME); }
        @Override public void onPageEnter() { at(STAGE_PAGE_ENTER); }
        @Override public void onPageLeave() { at(STAGE_PAGE_LEAVE); }
        @Override public void onPause() { at(STAGE_PAUSE); }
        @Override public void onStop() { at(STAGE_STOP); }
        @Override public void onPageFinish() { at(STAGE_PAGE_FINISH); }
        @Override public void onDestroyView() { at(STAGE_DESTROY_VIEW); }
        @Override public void onDestroy() { at(STAGE_DESTROY); }
    }
}
