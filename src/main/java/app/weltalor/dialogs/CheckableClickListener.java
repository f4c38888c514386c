/*
 * Click listener for a CheckedTextView that passes the view's checked state to
 * SettingsFragment.setMediaServerEnabled.
 */
package app.weltalor.dialogs;

import android.view.View;
import android.widget.CheckedTextView;

import java.util.Objects;

public final class CheckableClickListener implements View.OnClickListener {
    public final SettingsFragment host;

    public CheckableClickListener(final SettingsFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(final View view) {
        final SettingsFragment host = this.host;
        Objects.requireNonNull(host);
        // The clicked view must be a CheckedTextView, or the cast throws.
        host.setMediaServerEnabled(((CheckedTextView) view).isChecked());
    }
}
