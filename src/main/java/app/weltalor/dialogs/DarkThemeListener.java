/*
 * Saves the dark-theme choice from a clicked CheckedTextView, calls applyTheme through
 * MainActivity, sends the notification-changed broadcast and recreates the activity so the new
 * theme takes effect.
 */
package app.weltalor.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.MainActivity;

import java.util.Objects;

public final class DarkThemeListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public DarkThemeListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment settingsFragment = this.fragment;
        Objects.requireNonNull(settingsFragment);
        // Reads the state the view already has; behind CheckableToggleClickListener this is the
        // value after the toggle.
        boolean isChecked = ((CheckedTextView) view).isChecked();
        // commit() writes synchronously, so the value is stored before the theme is applied and
        // the activity is recreated.
        WeltaLorApplication.preferences.edit().putBoolean("useDarkTheme", isChecked).commit();
        ((MainActivity) settingsFragment.g()).applyTheme();
        WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_NOTIFICATION_CHANGED"));
        settingsFragment.g().recreate();
    }
}
