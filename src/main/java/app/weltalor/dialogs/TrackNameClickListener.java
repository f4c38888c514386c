/*
 * Opens an input dialog for the default track name, filled with the current name and hinted with
 * the app name; the entered text goes to TrackNameListener.
 */
package app.weltalor.dialogs;

import android.view.View;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.MaterialDialog;

public final class TrackNameClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final String trackName;

    public TrackNameClickListener(SettingsFragment settingsFragment, String str) {
        this.fragment = settingsFragment;
        this.trackName = str;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment settingsFragment = this.fragment;
        String str = this.trackName;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(settingsFragment.k());
        builder.title(R.string.dialog_default_track_name_title);
        // A minimum of 0 lets the user submit an empty field, which TrackNameListener treats as a
        // reset; 50 caps the length.
        builder.inputRange(0, 50);
        builder.input(WeltaLorApplication.getAppContext().getString(R.string.app_name), str, new TrackNameListener(settingsFragment));
        builder.show();
    }
}
