/*
 * Adapts the platform WindowInsets to the wrapper's inset types. getInsets converts the type mask
 * to platform form, reads the insets from the platform object, and turns the result back into
 * InsetValues.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsCompatImpl extends PlatformInsetsImpl {
    /**
     * A shared wrapper around the platform's consumed insets, with no owner.
     */
    public static final WindowInsetsWrapper CONSUMED = WindowInsetsWrapper.wrap(null, WindowInsets.CONSUMED);

    public WindowInsetsCompatImpl(WindowInsetsWrapper windowInsetsCompat, WindowInsets other) {
        super(windowInsetsCompat, other);
    }

    @Override
    public final void attachView(View view) {

    }

    @Override
    public InsetValues getInsets(int typeMask) {
        return InsetValues.fromPlatform(this.platformInsets.getInsets(InsetTypes.toPlatformType(typeMask)));
    }
}
