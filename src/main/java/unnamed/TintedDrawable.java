/*
 * Abstract drawable that fills a Paint with the color its ColorStateList gives for the current
 * state and hands that Paint to subclasses to draw. setState keeps the color in step with state
 * changes. At draw time the drawable's own alpha is multiplied into the color's alpha.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public abstract class TintedDrawable extends Drawable {
   public final Paint paint;
   public ColorStateList tintList;
   public int tintColor;
   public int alpha = 255;

   public TintedDrawable(ColorStateList tintList) {
      this.tintList = tintList;
      this.tintColor = tintList.getDefaultColor();
      // Flag 1 is ANTI_ALIAS_FLAG.
      this.paint = new Paint(1);
   }

   @Override
   public final void draw(Canvas canvas) {
      int color = this.tintColor;
      Paint paint = this.paint;
      // setColor also overwrites the paint's alpha, so the combined alpha must be applied
      // afterwards.
      paint.setColor(color);
      int alpha = Color.alpha(this.tintColor);
      int drawableAlpha = this.alpha;
      // Adding a>>7 maps 0..255 onto 0..256, so full alpha leaves the color alpha unchanged. For
      // example, drawable alpha 128 becomes 129, and with color alpha 200 the result is 129*200>>8
      // = 100.
      paint.setAlpha((drawableAlpha + (drawableAlpha >> 7)) * alpha >> 8);
      this.drawContent(canvas, paint);
   }

   @Override
   public final int getAlpha() {
      return this.alpha;
   }

   @Override
   public final void setAlpha(int alpha) {
      this.alpha = alpha;
      this.invalidateSelf();
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      this.paint.setColorFilter(colorFilter);
   }

   @Override
   public final int getOpacity() {
      // -3 is PixelFormat.TRANSLUCENT.
      return -3;
   }

   @Override
   public final boolean isStateful() {
      return this.tintList.isStateful() || super.isStateful();
   }

   @Override
   public final boolean setState(int[] stateSet) {
      boolean changed = super.setState(stateSet);
      // The current color is the fallback, and the method reports true when the color changed or
      // the base state changed.
      int newColor = this.tintList.getColorForState(stateSet, this.tintColor);
      boolean result;
      if (newColor != this.tintColor) {
         this.tintColor = newColor;
         this.invalidateSelf();
         result = true;
      } else {
         result = changed;
      }

      return result;
   }

   public abstract void drawContent(Canvas canvas, Paint paint);
}
