/*
 * Handles the folder picker's result: for a chosen Uri it keeps access to it, enables file
 * storage, refreshes the settings views and restarts discovery for the FileStorage prefix. A null
 * result changes nothing.
 */
package app.weltalor.dialogs;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import java.util.Objects;

import pl.outofmemory.roboaccordion.RoboAccordionView;

public final class FileStorageResultCallback implements ActivityResultCallback {
    public final SettingsFragment fragment;

    public FileStorageResultCallback(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        SettingsFragment settingsFragment = this.fragment;
        Uri uri = (Uri) obj;
        Objects.requireNonNull(settingsFragment);
        if (uri != null) {
            // A persisted grant keeps the folder usable beyond this single result.
            WeltaLorApplication.getAppContext().getContentResolver().takePersistableUriPermission(uri, 2);
            // This is the key SinkToggleListener writes as enable plus the prefix FileStorage.
            WeltaLorApplication.preferences.edit().putBoolean("enableFileStorage", true).commit();
            b.s.a_2.h(uri, true);
            settingsFragment.refreshSettings();
            ((RoboAccordionView) settingsFragment.rootView.findViewById(R.id.accordion)).a();
            Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
            intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", "FileStorage");
            // The prefix extra limits the restart to FileStorage, like the broadcast
            // SinkToggleListener sends.
            WeltaLorApplication.getAppContext().sendBroadcast(intent);
        }
    }
}
