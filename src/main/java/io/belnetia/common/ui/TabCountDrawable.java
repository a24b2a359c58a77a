/*
 * Draws a count centered over a square icon. setCount turns the number into text, switches to the
 * StringDecoder string and a smaller font once it has more than two characters, then invalidates;
 * draw centers the icon at its own intrinsic size and the text within the bounds. The reported
 * size is a fixed square from a dimension resource.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.StringDecoder;

import io.belnetia.R;

public class TabCountDrawable extends Drawable {

  private final int iconSize;
  private final int fontSize;
  private final int smallFontSize;
  private final Paint paint;
  private final Drawable icon;
  private String text;

  public TabCountDrawable(@NonNull Context context) {
    Resources resources = context.getResources();
    iconSize = resources.getDimensionPixelSize(R.dimen.tab_switch_size);
    fontSize = resources.getDimensionPixelSize(R.dimen.tab_switch_font_size);
    smallFontSize = resources.getDimensionPixelSize(R.dimen.tab_switch_font_small_size);

    // mutate keeps setAlpha and setColorFilter here from changing other users of the same drawable
    // resource.
    icon = ContextCompat.getDrawable(context, R.drawable.ic_crop_square_black_24dp).mutate();

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(fontSize);
    paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

    text = Integer.toString(0);
  }

  public final void setCount(int count) {
    this.text = Integer.toString(count);
    // Three or more characters, such as 100 or -10, bring the replacement text and the small font.
    if (text.length() > 2) {
      this.text = StringDecoder.decode(new byte[]{}, "");
      paint.setTextSize(smallFontSize);
    } else {
      paint.setTextSize(fontSize);
    }
    invalidateSelf();
  }

  @Override
  public final void draw(@NonNull Canvas canvas) {
    Rect bounds = getBounds();
    // Centering uses right and bottom as width and height, so it holds for bounds that start at
    // 0,0; a nonzero left or top moves the center.
    int width = bounds.right;
    int height = bounds.bottom;

    int intrinsicWidth = icon.getIntrinsicWidth();
    int interisicHeight = icon.getIntrinsicHeight();
    int dx = width / 2 - intrinsicWidth / 2;
    int dy = height / 2 - interisicHeight / 2;

    icon.setBounds(dx, dy, dx + intrinsicWidth, dy + interisicHeight);
    icon.draw(canvas);

    // Baseline that puts the middle of ascent and descent on the vertical center.
    float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
    canvas.drawText(text, width / 2f, y, paint);
  }

  @Override
  public final int getIntrinsicWidth() {
    return iconSize;
  }

  @Override
  public final int getIntrinsicHeight() {
    return iconSize;
  }

  @Override
  public final void setAlpha(int alpha) {
    icon.setAlpha(alpha);
    paint.setAlpha(alpha);
  }

  @Override
  public final void setColorFilter(@Nullable ColorFilter cf) {
    icon.setColorFilter(cf);
    paint.setColorFilter(cf);
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
