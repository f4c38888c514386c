package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

/**
 * The switch in a settings header: turns a sink type on or off ("enable" + prefix) and restarts its
 * discovery. File storage needs a folder first, so switching it on without one opens the picker.
 */
public final class SinkToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;
    public final int index;
    public final Class sinkClass;
    public final String sinkPrefix;

    public SinkToggleListener(SettingsFragment fragment, int index, Class sinkClass, String sinkPrefix) {
        this.fragment = fragment;
        this.index = index;
        this.sinkClass = sinkClass;
        this.sinkPrefix = sinkPrefix;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the user's presses count; setChecked from code, including the revert below, is ignored.
        if (!button.isPressed()) {
            return;
        }
        if (checked && sinkClass == FileStorageSink.class && AppSettings.getFileStorageLocation() == null) {
            button.setChecked(false);
            Toast.makeText(fragment.requireContext(), R.string.filestorage_none, Toast.LENGTH_LONG).show();
            fragment.activityResultLauncher.launch(Uri.EMPTY);
            return;
        }
        WeltaLorApplication.preferences.edit().putBoolean("enable" + sinkPrefix, checked).apply();
        fragment.updateHeader(index, checked);
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
        intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", sinkPrefix);
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }
}
