/*
 * Confirming the dialog opens the launcher activity of a hard-coded package through the settings
 * fragment held by the root-check task, then cancels the dialog.
 */
package app.weltalor.dialogs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class MagiskLaunchDialogListener implements MaterialDialog.SingleButtonCallback {
    public final SettingsFragment.RootCheckTask fragment;

    public MagiskLaunchDialogListener(SettingsFragment.RootCheckTask rootCheckTask) {
        this.fragment = rootCheckTask;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        SettingsFragment settingsFragment = this.fragment.settings;
        settingsFragment.startActivity(settingsFragment.g().getPackageManager().getLaunchIntentForPackage("com.topjohnwu.magisk"));
        // cancel() is used rather than dismiss(), so any cancel listener set on the dialog also
        // runs.
        materialDialog.cancel();
    }
}
