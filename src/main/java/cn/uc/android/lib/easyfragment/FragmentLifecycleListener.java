package cn.uc.android.lib.easyfragment;

/**
 * A LifecycleListener whose stages do nothing until overridden.
 */
public abstract class FragmentLifecycleListener implements LifecycleListener {

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
