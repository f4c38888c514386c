/*
 * Adapts platform insets to WindowInsetsCompat and forwards them to an InsetsCallback. Below API
 * 30 it also applies WindowInsetsHelper.applyLegacy, remembers the last insets, and asks for a
 * fresh insets pass after each change.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final View view;
    public final InsetsCallback listener;
    public WindowInsetsCompat lastInsets = null;

    public WindowInsetsListener(View view, InsetsCallback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        WindowInsetsCompat wic = WindowInsetsCompat.f(view, insets);
        if (Build.VERSION.SDK_INT < 30) {
            WindowInsetsHelper.applyLegacy(insets, this.view);
            // Equal insets return early, skipping the stored value and the requestApplyInsets call
            // below.
            if (wic.equals(this.lastInsets)) {
                return this.listener.onApplyWindowInsets(view, wic).toWindowInsets();
            }
        }

        this.lastInsets = wic;
        WindowInsetsCompat applied = this.listener.onApplyWindowInsets(view, wic);
        if (Build.VERSION.SDK_INT >= 30) {
            return applied.toWindowInsets();
        }
        // Reached only below API 30, because the branch above returns on newer versions.
        InsetsRequester.requestApplyInsets(view);
        return applied.toWindowInsets();
    }
}
