/*
 * On each click, stores a CheckedTextView's checked state under the given preference key, then
 * calls an optional delegate.
 */
package app.weltalor.dialogs;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckedTextView;

import app.weltalor.WeltaLorApplication;

public final class PreferenceToggleListener implements View.OnClickListener {
    public final View.OnClickListener delegate;
    public final String prefKey;

    public PreferenceToggleListener(String prefKey, View.OnClickListener delegate) {
        this.prefKey = prefKey;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        // Saves the view's current state; when CheckableToggleClickListener wraps this listener,
        // the view has already been toggled.
        edit.putBoolean(prefKey, ((CheckedTextView) view).isChecked());
        edit.apply();
        // The delegate runs after the write, so it can read the updated value from memory.
        if (delegate != null) {
            delegate.onClick(view);
        }
    }
}
