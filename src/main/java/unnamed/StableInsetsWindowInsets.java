/*
 * Adds stable-inset support over a wrapped platform WindowInsets. The two consume methods wrap the
 * platform's consumed results in new InsetsWrapper objects and leave this instance unchanged.
 * isConsumed asks the platform object directly. Stable insets are read lazily and cached.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Insets implementation that reads and caches the stable insets of the
 * wrapped {@link WindowInsets}.
 */
public abstract class StableInsetsWindowInsets extends BaseInsetsImpl {
    /**
     * Null until the first getStableInsets call; after that it is never reset.
     */
    public InsetValues stableInsetsCache = null;

    public StableInsetsWindowInsets(InsetsWrapper insetsWrapper, WindowInsets windowInsets) {
        super(insetsWrapper, windowInsets);
    }

    @Override
    public InsetsWrapper consumeStableInsets() {
        return InsetsWrapper.wrap(null, insets.consumeStableInsets());
    }

    @Override
    public InsetsWrapper consumeSystemWindowInsets() {
        return InsetsWrapper.wrap(null, insets.consumeSystemWindowInsets());
    }

    @Override
    public final InsetValues getStableInsets() {
        // Built once from the four stable sides, then returned on every later call.
        if (this.stableInsetsCache == null) {
            WindowInsets insets = this.insets;
            this.stableInsetsCache = InsetValues.of(
                    insets.getStableInsetLeft(),
                    insets.getStableInsetTop(),
                    insets.getStableInsetRight(),
                    insets.getStableInsetBottom());
        }
        return this.stableInsetsCache;
    }

    @Override
    public boolean isConsumed() {
        return this.insets.isConsumed();
    }
}
