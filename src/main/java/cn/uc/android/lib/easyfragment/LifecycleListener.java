package cn.uc.android.lib.easyfragment;

/**
 * The stages of a page's life, in the order of their numbers (1 to 10) that addDisposable takes.
 */
public interface LifecycleListener {

    default void onCreate() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPageEnter() {
    }

    default void onPageLeave() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onPageFinish() {
    }

    default void onDestroyView() {
    }

    default void onDestroy() {
    }
}
