/*
 * Handles a click on the rsc recording source. If the package checked below can be launched but
 * RootServiceManager reports the service not installed, a dialog is built from the magisk strings
 * with MagiskLaunchRefreshListener and StartTaskCallback attached. Otherwise a new RootCheckTask
 * runs, and that task decides the stored source.
 */
package app.weltalor.dialogs;

import android.content.pm.PackageManager;
import android.view.View;

import app.weltalor.WeltaLorApplication;
import app.capture.RootServiceManager;
import app.weltalor.trial.R;

public final class RscSourceClickListener implements View.OnClickListener {
    public final SettingsFragment settings;
    public RscSourceClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View view) {
        final SettingsFragment settings =
                this.settings;
        PackageManager packageManager =
                WeltaLorApplication.getAppContext().getPackageManager();
        if (packageManager.getLaunchIntentForPackage("com.topjohnwu.magisk") != null && !RootServiceManager.isServiceInstalled()) {
            // Magisk installed but service not installed yet -> notify user
            d.a.a.g_2.a_2 materialDialogBuilder = new d.a.a.g_2.a_2(settings.g());
            materialDialogBuilder.l(R.string.dialog_magisk_title);
            materialDialogBuilder.a(R.string.dialog_magisk_message);
            materialDialogBuilder.i(R.string.dialog_open_magisk);
            materialDialogBuilder.v = new MagiskLaunchRefreshListener(settings);
            d.a.a.g_2.a_2 continueDialogBuilder = materialDialogBuilder.h(R.string.dialog_continue);
            continueDialogBuilder.x = new StartTaskCallback(settings);
            continueDialogBuilder.k();
        } else {
            // Kept on the fragment so l0 can show the progress dialog again while the task is
            // still running; a new task is needed for each click because an AsyncTask executes
            // only once.
            settings.discoveryTask = settings.new RootCheckTask();
            settings.discoveryTask.execute();
        }
    }
}
