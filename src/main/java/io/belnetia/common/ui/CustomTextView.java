/*
 * A text view that builds its background and text colours from custom XML attributes.
 * applyAttributes reads them, fills a state list with an optional pressed or selected shape
 * followed by the default shape, and derives a colour state list for the text. Both shape helpers
 * use applyCornerRadii and applyInsets, which read the cornerRadius and strokeWidth fields, so
 * those fields are set before either helper runs. An image span can replace the text, and
 * setSolidColor swaps the state list for the plain default shape.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.StringDecoder;

import io.belnetia.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * Holds the pressed or selected layer first and the default layer last, and is set as the view
     * background.
     */
    private StateListDrawable stateBackground;
    /**
     * Kept as fields so setSolidColor can recolour the default shape after construction.
     */
    private GradientDrawable selectedBackground, normalBackground;

    /**
     * Read by applyCornerRadii and applyInsets; a non-zero cornerRadius takes precedence over the
     * four per-corner values.
     */
    private int cornerRadius, strokeWidth;

    public CustomTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Values are read by position in the styleable array, so each index must match the order
        // of the customTextView declaration; any missing attribute defaults to 0 or false.
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.customTextView);

        @ColorInt int strokeColor =
                typedArray.getColor(15, 0);
        cornerRadius = typedArray.getDimensionPixelSize(11, 0);
        int topLeftCorner =
                typedArray.getDimensionPixelSize(3, 0);
        int bottomLeftCorner =
                typedArray.getDimensionPixelSize(2, 0);
        int topRightCorner =
                typedArray.getDimensionPixelSize(13, 0);
        int bottomRightCorner =
                typedArray.getDimensionPixelSize(12, 0);
        strokeWidth = typedArray.getDimensionPixelSize(16, 0);
        @ColorInt int contentColor =
                typedArray.getColor(9, 0);
        @ColorInt int contentSelectedColor =
                typedArray.getColor(14, 0);
        @ColorInt int defaultSolidColor =
                typedArray.getColor(8, 0);
        @ColorInt int selectedSolidColor =
                typedArray.getColor(10, 0);
        boolean isUsingSelectedState =
                typedArray.getBoolean(1, false);

        boolean insetLeft = typedArray.getBoolean(5, false);
        boolean insetRight = typedArray.getBoolean(6, false);
        boolean insetTop = typedArray.getBoolean(7, false);
        boolean insetBottom = typedArray.getBoolean(4, false);

        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();

        stateBackground = new StateListDrawable();
        normalBackground = new GradientDrawable();
        selectedBackground = new GradientDrawable();

        // The selected or pressed state is added before the default one because a
        // StateListDrawable uses the first entry that matches, and the empty state set added by
        // addNormalState matches every state.
        addSelectedState(topLeftCorner, bottomLeftCorner, bottomRightCorner, topRightCorner,
                strokeColor, selectedSolidColor, insetLeft, insetRight, insetTop, insetBottom, isUsingSelectedState);
        addNormalState(topLeftCorner, bottomLeftCorner, bottomRightCorner, topRightCorner,
                strokeColor, defaultSolidColor, insetLeft, insetRight, insetTop, insetBottom);

        setBackgroundDrawable(stateBackground);

        // Bounds are set to the intrinsic size because an ImageSpan draws the drawable within its
        // bounds; the span then stands in for the placeholder characters of the text.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable);
            String placeholderText = StringDecoder.decode(new byte[]{}, "");
            SpannableString spannableString = new SpannableString(StringDecoder.decode(new byte[]{}, ""));
            spannableString.setSpan(imageSpan, 0, placeholderText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }

        // Text colours apply only when both are non-zero; the view is made clickable so that
        // touches give it the pressed state the pressed entries depend on.
        if (contentColor != 0 && contentSelectedColor != 0) {
            setClickable(true);
            ColorStateList colorStateList;
            if (isUsingSelectedState) {
                colorStateList = new ColorStateList(new int[][] {
                        new int[] { android.R.attr.state_selected },
                        new int[]{}
                }, new int[] {
                        contentSelectedColor,
                        contentColor
                });
            } else {
                // Without selected-state mode, both the selected and pressed states show
                // contentSelectedColor, and the empty set comes last as the fallback for every
                // other state.
                colorStateList = new ColorStateList(new int[][] {
                        new int[] { android.R.attr.state_selected },
                        new int[]{ android.R.attr.state_pressed },
                        new int[]{}
                }, new int[] {
                        contentSelectedColor,
                        contentSelectedColor,
                        contentColor
                });
            }
            setTextColor(colorStateList);
        } else {
            setClickable(false);
        }
    }

    private void addNormalState(int topLeftCorner, int bottomLeftCorner,
                                int bottomRightCorner, int topRightCorner,
                                @ColorInt int strokeColor, @ColorInt int defaultSolidColor,
                                boolean insetLeft, boolean insetRight, boolean insetTop, boolean insetBottom) {

        normalBackground.setColor(defaultSolidColor);
        normalBackground.setStroke(strokeWidth, strokeColor);
        applyCornerRadii(normalBackground, topLeftCorner, bottomLeftCorner, bottomRightCorner, topRightCorner);

        // Wrapped in a one-layer LayerDrawable so that applyInsets can set per-side insets on
        // layer 0.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                normalBackground
        });

        applyInsets(layerDrawable, 0, insetLeft, insetRight, insetTop, insetBottom);
        stateBackground.addState(new int[] {}, layerDrawable);
    }

    private void addSelectedState(int topLeftCorner, int bottomLeftCorner,
                                  int bottomRightCorner, int topRightCorner,
                                  @ColorInt int strokeColor, @ColorInt int selectedSolidColor,
                                  boolean insetLeft, boolean insetRight, boolean insetTop, boolean insetBottom,
                                  boolean isSelectedColor) {

        // A selected colour of 0 counts as unset, so no selected or pressed entry is added and the
        // default shape shows in every state.
        if (selectedSolidColor != 0) {
            selectedBackground.setColor(selectedSolidColor);
            selectedBackground.setStroke(strokeWidth, strokeColor);
            applyCornerRadii(selectedBackground, topLeftCorner, bottomLeftCorner, bottomRightCorner, topRightCorner);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                    selectedBackground
            });

            applyInsets(layerDrawable, 0, insetLeft, insetRight, insetTop, insetBottom);

            // The same flag chooses between the two colour state lists in applyAttributes, so the
            // background and the text react to the same state.
            if (isSelectedColor) {
                stateBackground.addState(new int[] { android.R.attr.state_selected }, layerDrawable);
            } else {
                stateBackground.addState(new int[] { android.R.attr.state_pressed }, layerDrawable);
            }
        }
    }

    private void applyCornerRadii(GradientDrawable background, int topLeftCorner, int bottomLeftCorner,
                                  int bottomRightCorner, int topRightCorner) {

        // A uniform radius overrides the per-corner ones; when all of them are 0, the shape keeps
        // square corners.
        if (cornerRadius != 0) {
            background.setCornerRadius(cornerRadius);
        } else if (topLeftCorner != 0 || bottomLeftCorner != 0 ||
                topRightCorner != 0 || bottomRightCorner != 0) {
            // GradientDrawable takes x and y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left; a top-left of 8 with the others at 0 gives
            // {8,8,0,0,0,0,0,0}.
            float[] cornerRadii = new float[] {
                    topLeftCorner,
                    topLeftCorner,
                    topRightCorner,
                    topRightCorner,
                    bottomRightCorner,
                    bottomRightCorner,
                    bottomLeftCorner,
                    bottomLeftCorner
            };
            background.setCornerRadii(cornerRadii);
        }
    }

    private void applyInsets(LayerDrawable layerDrawable, int index, boolean insetLeft, boolean insetRight,
                             boolean insetTop, boolean insetBottom) {

        // A flagged side gets a negative inset of one stroke width, so the layer extends past that
        // edge and that side's border lies outside the view; with strokeWidth 2 and insetLeft
        // true, the layer inset is (-2, 0, 0, 0).
        int left = insetLeft ? -strokeWidth : 0;
        int right = insetRight ? -strokeWidth : 0;
        int top = insetTop ? -strokeWidth : 0;
        int bottom = insetBottom ? -strokeWidth : 0;
        layerDrawable.setLayerInset(index, left, top, right, bottom);
    }

    /**
     * A resource id of 0 leaves the text unchanged; any other id replaces the text with an image
     * span, as applyAttributes does.
     */
    public void setTextDrawable(int drawableResId) {
        if (drawableResId != 0) {
            Drawable drawable = getResources().getDrawable(drawableResId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable);
            String placeholderText = StringDecoder.decode(new byte[]{}, "");
            SpannableString spannableString = new SpannableString(StringDecoder.decode(new byte[]{}, ""));
            spannableString.setSpan(imageSpan, 0, placeholderText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }
    }

    /**
     * Replaces the whole state list with the default shape alone, so pressed or selected
     * backgrounds and side insets no longer apply after this call.
     */
    public void setSolidColor(int color) {
        normalBackground.setColor(color);
        setBackgroundDrawable(normalBackground);
    }
}
