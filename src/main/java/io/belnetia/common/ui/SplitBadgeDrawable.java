/*
 * Draws a rounded badge in one of four modes picked by the Builder's mode value: a centered number
 * (default mode 1), one shortened text (RIGHT), or two texts side by side whose halves are filled
 * as separate rounded shapes (LEFT, BOTH). All settings live in one Config taken from the builder;
 * setters write into it, and those that change size (text size, padding) call updateSize to
 * recompute width and height. setBounds also calls updateSize, which narrows the measured text
 * widths to fit the bounds, and draw centers the background in the bounds and places text by those
 * widths. The color, stroke and value setters only write Config and do not call invalidateSelf, so
 * a redraw is up to the caller.
 */
package io.belnetia.common.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;

import com.StringDecoder;

/**
 * 分裂消息
 */
public class SplitBadgeDrawable extends Drawable {

    /**
     * Config handed over by the Builder; every setter writes here, and draw reads colors, texts,
     * paddings and stroke from it on each call.
     */
    private Config config;
    private GradientDrawable background;
    /**
     * Badge size in pixels set by updateSize; returned as the intrinsic size and used by draw to
     * center the background inside the bounds.
     */
    private int width, height;
    /**
     * Room for each text, first measured from the text and then cut by updateSize when the bounds
     * are narrower than the badge; draw shortens the texts to these widths.
     */
    private int leftTextWidth;
    private int rightTextWidth;
    private Paint paint;
    /**
     * Eight values, an x and y radius per corner in the order top-left, top-right, bottom-right,
     * bottom-left, the layout GradientDrawable and RoundRectShape take.
     */
    private float[] backgroundRadii = new float[]{0,0,0,0,0,0,0,0};
    /**
     * Left half radii: only the left corners (indices 0, 1, 6, 7) are rounded, so its right edge
     * is square where it meets the right half; rightRadii is the mirror image.
     */
    private float[] leftRadii = new float[]{0,0,0,0,0,0,0,0};
    private float[] rightRadii = new float[]{0,0,0,0,0,0,0,0};
    /**
     * Re-read by setTextSize and used by draw to put the text's vertical middle on the bounds'
     * center.
     */
    private Paint.FontMetrics fontMetrics;
    /**
     * Fill shapes for each half, drawn over the background in the two-text modes; their bounds are
     * set again on every draw.
     */
    private ShapeDrawable leftShape;
    private ShapeDrawable rightShape;

    /**
     * Paint setup comes before setTextSize because setTextSize reads font metrics from this paint
     * and updateSize measures text with it.
     */
    private SplitBadgeDrawable(Config config) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(config.typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        this.config = config;
        // 设置背景
        setCornerRadius(config.cornerRadius);
        background = new GradientDrawable();
        // 左右半的绘制区域
        RoundRectShape roundShape = new RoundRectShape(leftRadii, null, null);
        leftShape = new ShapeDrawable(roundShape);
        roundShape = new RoundRectShape(rightRadii, null, null);
        rightShape = new ShapeDrawable(roundShape);
        // 设置默认参数
        setTextSize(config.textSize);
        updateSize();

    }

    /**
     * Number shown in the default mode; only stored, and picked up by the next draw.
     */
    public void setValue(int value) {
        config.value = value;
    }

    /**
     * Height follows textSize directly, so this resizes the badge; the font metrics are read again
     * because draw centers text vertically with them.
     */
    public void setTextSize(float textSize) {
        config.textSize = textSize;
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
        updateSize();
    }

    public void setBackgroundColor(int backgroundColor) {
        config.backgroundColor = backgroundColor;
    }

    public void setStrokeColor(int strokeColor) {
        config.strokeColor = strokeColor;
    }

    public void setTextColor(int textColor) {
        config.textColor = textColor;
    }

    /**
     * Background gets the radius on all four corners, the left half only on its left corners and
     * the right half only on its right corners, so the halves join along a straight edge. In the
     * default mode updateSize passes the height here, which also overwrites config.cornerRadius.
     */
    public void setCornerRadius(float cornerRadius) {
        config.cornerRadius = cornerRadius;
        backgroundRadii[0] = backgroundRadii[1] = backgroundRadii[2] = backgroundRadii[3] =
                backgroundRadii[4] = backgroundRadii[5] = backgroundRadii[6] = backgroundRadii[7] = cornerRadius;
        leftRadii[0] = leftRadii[1] = leftRadii[6] = leftRadii[7] = cornerRadius;
        leftRadii[2] = leftRadii[3] = leftRadii[4] = leftRadii[5] = 0f;
        rightRadii[0] = rightRadii[1] = rightRadii[6] = rightRadii[7] = 0f;
        rightRadii[2] = rightRadii[3] = rightRadii[4] = rightRadii[5] = cornerRadius;
    }

    /**
     * gap is the horizontal room between the two texts in LEFT and BOTH modes; all five values
     * feed the size, so updateSize runs.
     */
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom, float gap) {
        config.paddingLeft = paddingLeft;
        config.paddingTop = paddingTop;
        config.paddingRight = paddingRight;
        config.paddingBottom = paddingBottom;
        config.gap = gap;
        updateSize();
    }

    /**
     * Stroke is drawn only when positive; draw also insets the half shapes by this width.
     */
    public void setStrokeWidth(int strokeWidth) {
        config.strokeWidth = strokeWidth;
    }

    /**
     * Works out the natural size from text and padding, then, once the bounds have a positive
     * width, shrinks the badge to that width by cutting the text widths. Example in BOTH mode:
     * texts of 30 and 40 px, padding 10 per side and gap 12 give width 102; with bounds 90 wide
     * the left width stays 30 and the right becomes 90-30-10-10-12 = 28.
     */
    private void updateSize() {
        // Height uses textSize plus vertical padding, not the font's measured line height.
        height = (int) (config.textSize + config.paddingTop + config.paddingBottom);
        switch (config.mode) {
            case Config.RIGHT:
                leftTextWidth = (int) paint.measureText(config.leftText);
                width = (int) (leftTextWidth + config.paddingLeft + config.paddingRight);
                setCornerRadius(config.cornerRadius);
                break;
            case Config.LEFT:
                leftTextWidth = (int) paint.measureText(config.leftText);
                rightTextWidth = (int) paint.measureText(config.rightText);
                width = (int) (leftTextWidth + rightTextWidth
                        + config.paddingLeft + config.paddingRight  + config.gap);
                setCornerRadius(config.cornerRadius);
                break;
            case Config.BOTH:
                leftTextWidth = (int) paint.measureText(config.leftText);
                rightTextWidth = (int) paint.measureText(config.rightText);
                width = (int) (leftTextWidth + rightTextWidth
                        + config.paddingLeft + config.paddingRight  + config.gap);
                setCornerRadius(config.cornerRadius);
                break;
            default:
                // The numeric mode takes its width from textSize, not from the measured digits,
                // and uses the height as its corner radius.
                width = (int) (config.textSize + config.paddingLeft + config.paddingRight);
                setCornerRadius(height);
                break;
        }

        Rect bounds = getBounds();
        int maxWidth = bounds.width();
        // Before the bounds have any width, the natural size stays as computed above.
        if (maxWidth > 0) {
            switch (config.mode) {
                case Config.RIGHT:
                    if (maxWidth < width) {
                        leftTextWidth = (int) (maxWidth - config.paddingLeft - config.paddingRight);
                        leftTextWidth = leftTextWidth > 0 ? leftTextWidth : 0;
                    } else {
                        break;
                    }
                    width = maxWidth;
                    break;
                case Config.LEFT:
                case Config.BOTH:
                    if (maxWidth < width) {
                        // When even the left text plus padding does not fit, the left text takes
                        // all the room and the right text gets zero width; otherwise only the
                        // right text is shortened, never below zero.
                        if (maxWidth < leftTextWidth + config.paddingLeft + config.paddingRight) {
                            leftTextWidth = (int) (maxWidth - config.paddingLeft - config.paddingRight);
                            leftTextWidth = leftTextWidth > 0 ? leftTextWidth : 0;
                            rightTextWidth = 0;
                        } else {
                            rightTextWidth = (int) (maxWidth - leftTextWidth - config.paddingLeft - config.paddingRight  - config.gap);
                            rightTextWidth = rightTextWidth > 0 ? rightTextWidth : 0;
                        }
                        width = maxWidth;
                    } else {
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Sizes are worked out again on each bounds change, so the fitted text widths follow the
     * current bounds.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateSize();
    }

    /**
     * Centers a width-by-height background in the bounds, then draws the texts placed against that
     * centered box; text x values are centers because the paint aligns text at CENTER.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int trueHeight = bounds.height();
        int trueWidth = bounds.width();
        // Example: bounds 100x40 with a badge of 80x20 give offsets 10 and 10, so the background
        // runs from left+10 to right-10 and top+10 to bottom-10. Height is not capped by
        // updateSize, so bounds shorter than the badge give a negative offsetY and the background
        // reaches past them.
        int offsetY = (int) ((trueHeight - height) / 2f);
        int offsetX = (int) ((trueWidth - width) / 2f);
        background.setBounds(bounds.left + offsetX, bounds.top + offsetY, bounds.right - offsetX,
                bounds.bottom - offsetY);
        background.setColor(config.backgroundColor);
        background.setCornerRadii(backgroundRadii);
        if (config.strokeWidth > 0) {
            background.setStroke(config.strokeWidth, config.strokeColor);
        }
        background.draw(canvas);
        float centerX = bounds.centerX();
        // Baseline that puts the middle of the font's top and bottom on the bounds' vertical
        // center; top is negative, so top -11 and bottom 3 give a baseline 4 px below center.
        float y = bounds.centerY() - (fontMetrics.bottom + fontMetrics.top) / 2f;
        switch (config.mode) {
            // Left text in textColor on the background; the right half is filled with textColor
            // and its text drawn in backgroundColor, so the right side shows the colors swapped.
            case Config.BOTH:
                paint.setColor(config.textColor);
                canvas.drawText(config.leftText, bounds.left + offsetX + config.paddingLeft + leftTextWidth / 2f, y, paint);
                rightShape.setBounds((int) (bounds.left + offsetX + config.paddingLeft + leftTextWidth + config.gap / 2f),
                        bounds.top + offsetY + config.strokeWidth,
                        bounds.right - offsetX - config.strokeWidth,
                        bounds.bottom - offsetY - config.strokeWidth);
                rightShape.getPaint().setColor(config.textColor);
                rightShape.draw(canvas);
                paint.setColor(config.backgroundColor);
                canvas.drawText(ellipsize(config.rightText, rightTextWidth),
                        bounds.right - offsetX - config.paddingRight - rightTextWidth / 2f, y, paint);
                break;
            // Both halves are filled white, inset by the stroke width and split at the middle of
            // the gap, each pulled back by half a stroke, so the background color shows as an
            // outline and a dividing line; both texts use backgroundColor.
            case Config.LEFT:
                leftShape.setBounds(bounds.left + offsetX + config.strokeWidth,
                        bounds.top + offsetY + config.strokeWidth,
                        (int) (bounds.left + offsetX + config.paddingLeft + leftTextWidth + config.gap / 2f - config.strokeWidth / 2f),
                        bounds.bottom - offsetY - config.strokeWidth);
                leftShape.getPaint().setColor(Color.WHITE);
                leftShape.draw(canvas);
                paint.setColor(config.backgroundColor);
                canvas.drawText(config.leftText, bounds.left + leftTextWidth / 2f + offsetX + config.paddingLeft, y, paint);
                rightShape.setBounds((int) (bounds.left + offsetX + config.paddingLeft + leftTextWidth + config.gap / 2f + config.strokeWidth / 2f),
                        bounds.top + offsetY + config.strokeWidth,
                        bounds.right - offsetX - config.strokeWidth,
                        bounds.bottom - offsetY - config.strokeWidth);
                rightShape.getPaint().setColor(Color.WHITE);
                rightShape.draw(canvas);
                paint.setColor(config.backgroundColor);
                canvas.drawText(ellipsize(config.rightText, rightTextWidth),
                        bounds.right - offsetX - config.paddingRight - rightTextWidth / 2f, y, paint);
                break;
            // Single text, shortened to leftTextWidth and centered in the bounds.
            case Config.RIGHT:
                paint.setColor(config.textColor);
                canvas.drawText(ellipsize(config.leftText,leftTextWidth), centerX, y, paint);
                break;
            // Numeric mode: formatValue checks the digits against the badge width.
            default:
                paint.setColor(config.textColor);
                canvas.drawText(formatValue(config.value, width), centerX, y, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns the digits when they measure narrower than width; otherwise returns the
     * StringDecoder result instead.
     */
    private String formatValue(int value, int width) {
        String v = String.valueOf(value);
        if (paint.measureText(v) < width) {
            return v;
        } else {
            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    /**
     * Returns text as is when it fits; otherwise drops characters from its end until text plus the
     * suffix fits maxWidth, and once the text is used up it drops characters from the suffix too,
     * stopping when that is empty.
     */
    private String ellipsize(String text,int maxWidth) {
        float textWidth = paint.measureText(text);
        if(textWidth<=maxWidth){
            return text;
        }
        String ellipsize = StringDecoder.decode(new byte[]{}, "");
        while (paint.measureText(text+ellipsize)>maxWidth){
            if(text.length() > 0)
                text = text.substring(0,text.length()-1);
            if(text.length() == 0){
                ellipsize = ellipsize.substring(0,ellipsize.length()-1);
                if(ellipsize.length() == 0){
                    break;
                }
            }
        }
        return text+ellipsize;
    }

    /**
     * Uses the system display metrics instead of a Context and adds 0.5 so an int cast rounds to
     * nearest: 4dp at density 2.0 gives 8.5, cast to 8; the float paddings keep the extra 0.5.
     */
    private static float dpToPx(float dp) {
        return (dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Same as dpToPx but with scaledDensity, so the default text size follows the user's font
     * scale.
     */
    private static float spToPx(float sp) {
        return (sp * Resources.getSystem().getDisplayMetrics().scaledDensity) + 0.5f;
    }

    /**
     * Defaults for a new badge; mode 1 matches none of RIGHT, LEFT or BOTH, so it takes the
     * default branch in updateSize and draw. Each switch compares modes for equality, so the
     * constants cannot be combined.
     */
    private static class Config {
        private int mode = 1;
        private int value = 0;
        private String leftText = "";
        private String rightText = "";
        private float textSize = spToPx(12);
        private int backgroundColor = 0xFFCC3333;
        private int strokeColor = 0xFFCC3333;
        private Typeface typeface = Typeface.DEFAULT_BOLD;
        private int textColor = 0xFFFFFFFF;
        private float cornerRadius = dpToPx(4);
        private float paddingLeft = dpToPx(4);
        private float paddingTop = dpToPx(4);
        private float paddingRight = dpToPx(4);
        private float paddingBottom = dpToPx(4);
        private float gap = dpToPx(5);
        private int strokeWidth = (int) dpToPx(1);

        private static final int RIGHT = 2;
        private static final int LEFT = 4;
        private static final int BOTH = 8;
    }

    /**
     * Only the mode can be set before build; everything else starts from the Config defaults and
     * is changed through the drawable's setters. The drawable keeps this builder's Config, so two
     * builds from one Builder share it.
     */
    public static class  Builder {
        private Config config;

        public Builder() {
            config = new Config();
        }

        public Builder setMode(int mode) {
            this.config.mode = mode;
            return this;
        }

        public SplitBadgeDrawable build() {
            return new SplitBadgeDrawable(this.config);
        }

    }
}
