package cn.uc.android.lib.valuebinding.recyclerview;

/**
 * A target that takes the values a view model holds under a key.
 */
public interface ValueBinding<T> {

    void setData(T data);

    interface OnValueChangedListener<U> {

        void onValueChanged(U value);
    }
}
