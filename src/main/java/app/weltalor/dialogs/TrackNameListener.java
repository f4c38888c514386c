/*
 * Saves the default track name entered in the dialog, passes null for all three metadata values to
 * SinkManager and updates the track-name setting shown in the fragment.
 */
package app.weltalor.dialogs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Objects;

public final class TrackNameListener implements MaterialDialog.InputCallback {
    public final SettingsFragment fragment;

    public TrackNameListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
        SettingsFragment settingsFragment = this.fragment;
        Objects.requireNonNull(settingsFragment);
        String trackName = charSequence.toString();
        SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        // An empty name falls back to the default
        if (TextUtils.isEmpty(trackName)) {
            // Removing the key, rather than storing an empty string, leaves the preference unset,
            // so readers get their own default.
            edit.remove("defaultTrackName");
        } else {
            edit.putString("defaultTrackName", trackName);
        }
        edit.apply();
        // This runs after apply(), which has already updated the in-memory value, so anything
        // reading the name now sees the new one.
        SinkManager.setMetadata(null, null, null);
        // Refreshes the shown setting last, after the preference and metadata are updated.
        settingsFragment.setupDefaultTrackName();
    }
}
