/*
 * Paints a solid light-grey rectangle that fills whatever bounds it is given, and reports one
 * dimension resource as both intrinsic width and height, so a layout that asks for its size gets a
 * divider of that thickness.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.belnetia.R;

public class DividerDrawable extends Drawable {

  private final int size;
  private final Paint paint;

  public DividerDrawable(@NonNull Context context) {
    size = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xffeeeeee);
  }

  @Override
  public final void draw(@NonNull Canvas canvas) {
    canvas.drawRect(getBounds(), paint);
  }

  @Override
  public final int getIntrinsicWidth() {
    return size;
  }

  @Override
  public final int getIntrinsicHeight() {
    return size;
  }

  @Override
  public final void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public final void setColorFilter(@Nullable ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  @Override
  public final int getOpacity() {
    // Translucent because setAlpha can lower the paint's alpha below opaque, so callers cannot
    // assume the divider hides what lies behind it.
    return PixelFormat.TRANSLUCENT;
  }
}
