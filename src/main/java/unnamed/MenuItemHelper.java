/*
 * Static pass-throughs to MenuItem setters and getters for shortcuts, modifier masks, content
 * descriptions, tooltips and icon tint. Each call goes straight to the item and hands back its
 * result; the setters return the item, so calls can be chained.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;

public abstract class MenuItemHelper {
    /**
     * The modifier mask takes KeyEvent meta-state flags and applies to the letter shortcut only.
     */
    public static MenuItem setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
        return item.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    public static MenuItem setContentDescription(MenuItem item, CharSequence contentDescription) {
        return item.setContentDescription(contentDescription);
    }

    public static CharSequence getContentDescription(MenuItem item) {
        return item.getContentDescription();
    }

    public static MenuItem setIconTintList(MenuItem item, ColorStateList tint) {
        return item.setIconTintList(tint);
    }

    public static ColorStateList getIconTintList(MenuItem item) {
        return item.getIconTintList();
    }

    public static int getAlphabeticModifiers(MenuItem item) {
        return item.getAlphabeticModifiers();
    }

    public static int getNumericModifiers(MenuItem item) {
        return item.getNumericModifiers();
    }

    public static MenuItem setTooltipText(MenuItem item, CharSequence tooltipText) {
        return item.setTooltipText(tooltipText);
    }

    /**
     * The numeric shortcut keeps its own mask, separate from the alphabetic one.
     */
    public static MenuItem setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
        return item.setNumericShortcut(numericChar, numericModifiers);
    }

    public static CharSequence getTooltipText(MenuItem item) {
        return item.getTooltipText();
    }

    public static MenuItem setIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
        return item.setIconTintMode(tintMode);
    }

    /**
     * Sets both shortcuts in one call; each char is paired with the mask that follows it in the
     * same order.
     */
    public static MenuItem setShortcut(MenuItem item, char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
        return item.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
    }

    public static PorterDuff.Mode getIconTintMode(MenuItem item) {
        return item.getIconTintMode();
    }
}
