package cn.uc.android.lib.valuebinding.recyclerview;

import android.view.View;

/**
 * Binds values to one view: each value goes to the view through the binding's data updater.
 */
public class ViewBinding<V extends View, T> implements ValueBinding<T> {

    private final V view;
    private DataUpdater<T> dataUpdater;

    protected ViewBinding(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void setDataUpdater(DataUpdater<T> dataUpdater) {
        this.dataUpdater = dataUpdater;
    }

    @Override
    public void setData(T data) {
        if (dataUpdater != null) {
            dataUpdater.update(data);
        }
    }

    public interface DataUpdater<T> {

        void update(T data);
    }
}
