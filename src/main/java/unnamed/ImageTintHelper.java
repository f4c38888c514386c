/*
 * Static pass-throughs to ImageView's tint list and tint mode accessors. They give callers one
 * place to read or apply a ColorStateList and a PorterDuff blending mode for a view's image.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Helpers for reading and setting the image tint of an {@link android.widget.ImageView}.
 */
public abstract class ImageTintHelper {
    public static ColorStateList getImageTint(ImageView imageView) {
        return imageView.getImageTintList();
    }

    public static void setImageTint(ImageView imageView, ColorStateList tintList) {
        imageView.setImageTintList(tintList);
    }

    public static PorterDuff.Mode getImageTintMode(ImageView imageView) {
        return imageView.getImageTintMode();
    }

    public static void setImageTintMode(ImageView imageView, PorterDuff.Mode tintMode) {
        imageView.setImageTintMode(tintMode);
    }
}
