package unnamed;

import android.content.res.Resources;

/**
 * Compat rebase for theme.
 */
public abstract class ThemeRebaser {
    /**
     * Delegates to Theme.rebase, which reapplies the theme's styles against the current
     * configuration.
     */
    public static void rebaseTheme(Resources.Theme theme) {
        theme.rebase();
    }
}
