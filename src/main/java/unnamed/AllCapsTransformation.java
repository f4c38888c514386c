/*
 * Shows text upper-cased with the locale field while the source text stays as it was; focus
 * changes have no effect.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformation implements TransformationMethod {
    /**
     * Must be set before getTransformation runs on non-null text, because toUpperCase rejects a
     * null locale.
     */
    public Locale locale;

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        return source != null ? source.toString().toUpperCase(this.locale) : null;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
