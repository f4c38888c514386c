package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

/**
 * Constant state that wraps every drawable made by the delegate in a CompatVectorDrawable. Copies
 * built from this state therefore come back wrapped, not as bare VectorDrawables.
 */
public final class VectorConstantStateWrapper extends
        android.graphics.drawable.Drawable.ConstantState {

    public final android.graphics.drawable.Drawable.ConstantState delegate;

    public final Drawable newDrawable() {
        WrappedVectorDrawable drawable;
        drawable = new CompatVectorDrawable();

        // The delegate must produce a VectorDrawable, or this cast throws ClassCastException.
        drawable.vectorDrawable = (VectorDrawable) delegate.newDrawable();
        return drawable;
    }

    public final Drawable newDrawable(Resources resources) {
        WrappedVectorDrawable drawable;
        drawable = new CompatVectorDrawable();
        drawable.vectorDrawable = (VectorDrawable) delegate.newDrawable(resources);
        return drawable;
    }

    public final Drawable newDrawable(Resources resources, android.content.res.Resources.Theme theme) {
        WrappedVectorDrawable drawable;
        drawable = new CompatVectorDrawable();
        drawable.vectorDrawable = (VectorDrawable) delegate.newDrawable(resources, theme);
        return drawable;
    }

    /**
     * Theme support and changing configurations are forwarded from the delegate unchanged.
     */
    public final boolean canApplyTheme() {
        return delegate.canApplyTheme();
    }

    public int getChangingConfigurations() {
        return delegate.getChangingConfigurations();
    }


    public VectorConstantStateWrapper(android.graphics.drawable.Drawable.ConstantState constantstate) {
        delegate = constantstate;
    }
}
