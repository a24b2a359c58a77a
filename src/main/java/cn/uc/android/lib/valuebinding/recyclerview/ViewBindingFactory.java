/*
 * Chooses how values reach a view. create wraps the view in a ViewBinding whose updater comes from
 * the first registered creator whose class the view belongs to, or else from a built-in updater
 * chosen by view type. register fills the shared instance that the static create reads.
 */
package cn.uc.android.lib.valuebinding.recyclerview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the binding of a view: a registered creator for the view's class wins; otherwise check
 * boxes take booleans, text views take text and image views take bitmaps, drawables and resource
 * ids. A missing view or an unknown view type gets a binding that drops its values.
 */
public class ViewBindingFactory {

    private static final ViewBindingFactory INSTANCE = new ViewBindingFactory();

    /**
     * Kept and checked in registration order, so a creator for TextView registered before one for
     * EditText also takes EditText views.
     */
    private final Map<Class<?>, Creator<?, ?>> creators = new LinkedHashMap<>();

    public static ViewBindingFactory getInstance() {
        return INSTANCE;
    }

    public <V extends View, T> void register(Class<V> viewClass, Creator<V, T> creator) {
        creators.put(viewClass, creator);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View, T> ViewBinding<V, T> create(V view) {
        ViewBinding<V, T> binding = new ViewBinding<>(view);
        // A null view gets a binding with no updater, which drops every value.
        if (view == null) {
            return binding;
        }
        for (Map.Entry<Class<?>, Creator<?, ?>> entry : INSTANCE.creators.entrySet()) {
            if (entry.getKey().isInstance(view)) {
                binding.setDataUpdater(((Creator<V, T>) entry.getValue()).create(view));
                return binding;
            }
        }
        binding.setDataUpdater((ViewBinding.DataUpdater<T>) defaultUpdater(view));
        return binding;
    }

    private static ViewBinding.DataUpdater<Object> defaultUpdater(View view) {
        // CompoundButton is tested before TextView because it is a TextView. Only Boolean.TRUE
        // checks it, so null or any other value unchecks it.
        if (view instanceof CompoundButton) {
            return data -> ((CompoundButton) view).setChecked(Boolean.TRUE.equals(data));
        }
        if (view instanceof TextView) {
            // Non-text values are shown through String.valueOf, so 42 shows as 42, and null clears
            // the text.
            return data -> ((TextView) view).setText(data == null || data instanceof CharSequence
                    ? (CharSequence) data : String.valueOf(data));
        }
        if (view instanceof ImageView) {
            return data -> setImage((ImageView) view, data);
        }
        return null;
    }

    private static void setImage(ImageView view, Object data) {
        if (data instanceof Bitmap) {
            view.setImageBitmap((Bitmap) data);
        } else if (data instanceof Drawable) {
            view.setImageDrawable((Drawable) data);
        } else if (data instanceof Integer) {
            // An Integer is taken as a drawable resource id. Values of any other type leave the
            // image as it is.
            view.setImageResource((Integer) data);
        } else if (data == null) {
            view.setImageDrawable(null);
        }
    }

    public interface Creator<V extends View, T> {

        ViewBinding.DataUpdater<T> create(V view);
    }
}
