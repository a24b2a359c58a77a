package cn.uc.android.lib.valuebinding.mvvm;

import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.os.Looper;

import cn.uc.android.lib.valuebinding.recyclerview.DataOperation;
import cn.uc.android.lib.valuebinding.recyclerview.ValueBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds values under keys and hands each change to the bindings and observers of its key, on the
 * main thread. A binding or observer added later gets the key's current value at once. List
 * operations (DataOperation) are handed on but not kept as the key's value.
 */
public class BaseViewModel extends ViewModel {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueBinding>> bindings = new HashMap<>();

    public void bind(String key, ValueBinding binding) {
        List<ValueBinding> list = bindings.get(key);
        if (list == null) {
            list = new ArrayList<>();
            bindings.put(key, list);
        }
        list.add(binding);
        if (values.containsKey(key)) {
            binding.setData(values.get(key));
        }
    }

    public <U> Subscription<U> observe(String key, ValueBinding.OnValueChangedListener<U> listener) {
        Subscription<U> subscription = new Subscription<>(listener);
        bind(key, subscription);
        return subscription;
    }

    /** Drops every binding and observer; the values stay. */
    public void unbind() {
        bindings.clear();
    }

    /** Drops the values; subclasses release what they hold. */
    public void release() {
        synchronized (values) {
            values.clear();
        }
    }

    public void clear() {
        unbind();
        release();
    }

    @Override
    protected void onCleared() {
        clear();
    }

    public Object getValue(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    /** Keeps the value and hands it on; to be called on the main thread. */
    public void setValue(String key, Object value) {
        keep(key, value);
        dispatch(key, value);
    }

    /** Keeps the value at once and hands it on on the main thread; any thread may call it. */
    public void postValue(String key, Object value) {
        keep(key, value);
        MAIN.post(() -> dispatch(key, value));
    }

    public void notifyChange(String key, Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(key, value);
        } else {
            postValue(key, value);
        }
    }

    private void keep(String key, Object value) {
        if (!(value instanceof DataOperation)) {
            synchronized (values) {
                values.put(key, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatch(String key, Object value) {
        List<ValueBinding> list = bindings.get(key);
        if (list != null) {
            for (ValueBinding binding : new ArrayList<>(list)) {
                binding.setData(value);
            }
        }
    }

    /** An observer of one key. */
    public static class Subscription<U> implements ValueBinding<U> {

        private final ValueBinding.OnValueChangedListener<U> listener;

        Subscription(ValueBinding.OnValueChangedListener<U> listener) {
            this.listener = listener;
        }

        @Override
        public void setData(U data) {
            listener.onValueChanged(data);
        }
    }
}
