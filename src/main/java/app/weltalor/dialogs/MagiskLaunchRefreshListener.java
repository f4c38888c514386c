/*
 * Opens the launcher activity of a hard-coded package, then sets up the audio source radio buttons
 * again.
 */
package app.weltalor.dialogs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class MagiskLaunchRefreshListener implements MaterialDialog.SingleButtonCallback {
    public final SettingsFragment fragment;

    public MagiskLaunchRefreshListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        this.fragment.startActivity(this.fragment.g().getPackageManager().getLaunchIntentForPackage("com.topjohnwu.magisk"));
        // This runs as soon as startActivity returns, not when the user comes back from the other
        // app.
        this.fragment.setupAudioSourceRadios();
    }
}
