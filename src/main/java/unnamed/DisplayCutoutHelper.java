/*
 * Static pass-throughs to android.view.DisplayCutout: one builds a cutout from safe insets and
 * bounding rectangles, and the rest read its pixel insets and bounding rectangles.
 */
package unnamed;

import android.graphics.Rect;
import android.view.DisplayCutout;

import java.util.List;

public abstract class DisplayCutoutHelper {
  public static DisplayCutout createDisplayCutout(Rect safeInsets, List<Rect> boundingRects) {
    // The public DisplayCutout constructor with these parameters is available from API level 28.
    return new DisplayCutout(
        safeInsets, boundingRects);
  }

  public static int getSafeInsetTop(DisplayCutout cutout) {
    return cutout.getSafeInsetTop();
  }

  public static int getSafeInsetBottom(DisplayCutout cutout) {
    return cutout.getSafeInsetBottom();
  }

  public static int getSafeInsetLeft(DisplayCutout cutout) {
    return cutout.getSafeInsetLeft();
  }

  public static int getSafeInsetRight(DisplayCutout cutout) {
    return cutout.getSafeInsetRight();
  }

  public static List<Rect> getBoundingRects(DisplayCutout cutout) {
    return cutout.getBoundingRects();
  }
}
