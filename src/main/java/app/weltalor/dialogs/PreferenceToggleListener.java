package app.weltalor.dialogs;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckedTextView;

import app.weltalor.WeltaLorApplication;

import unnamed.SettingsFragment;

/**
 * Saves a CheckedTextView's current state under the given key, then runs the optional follow-up.
 * The view must already be toggled when this runs.
 */
public final class PreferenceToggleListener implements View.OnClickListener {
    public final View.OnClickListener delegate;
    public final String prefKey;

    public PreferenceToggleListener(String str, View.OnClickListener onClickListener) {
        this.prefKey = str;
        this.delegate = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        String str = this.prefKey;
        View.OnClickListener onClickListener = this.delegate;
        String[] strArr = SettingsFragment.accordionTitles;
        SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        edit.putBoolean(str, ((CheckedTextView) view).isChecked());
        edit.apply();
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }
}
