/*
 * Enables or disables a sink type from its settings switch. It stores the choice under enable plus
 * the prefix, dims or restores the type's icon and label, and broadcasts a discovery restart for
 * that prefix. Turning file storage on with no folder chosen instead unchecks the switch, shows a
 * notice and opens the folder picker through the fragment's launcher.
 */
package app.weltalor.dialogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

import java.util.Objects;

import unnamed.ConnectionState;
import unnamed.SettingsFragment;
import unnamed.SinkDevice;

public final class SinkToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;
    public final ImageView icon;
    public final TextView label;
    public final Class sinkClass;
    public final String sinkPrefix;

    public SinkToggleListener(SettingsFragment fragment, Class sinkClass, String sinkPrefix, ImageView icon, TextView label) {
        this.fragment = fragment;
        this.sinkClass = sinkClass;
        this.sinkPrefix = sinkPrefix;
        this.icon = icon;
        this.label = label;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Objects.requireNonNull(fragment);
        // Only changes made while the switch is pressed are acted on, so setChecked calls from
        // code on an unpressed switch save and broadcast nothing.
        if (compoundButton.isPressed()) {
            if (isChecked && sinkClass == FileStorageSink.class) {
                if (AppSettings.getFileStorageLocation() == null) {
                    // No storage folder chosen yet, so ask for one instead of enabling
                    compoundButton.setChecked(false);
                    Toast.makeText(fragment.requireContext(), R.string.filestorage_none, Toast.LENGTH_LONG).show();
                    // Uri.EMPTY takes the place of a starting location, as in UriClickListener.
                    fragment.activityResultLauncher.launch(Uri.EMPTY);
                    return;
                }
            }
            SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
            // For example, the prefix FileStorage gives the key enableFileStorage, the same key
            // FileStorageResultCallback sets to true.
            edit.putBoolean("enable" + sinkPrefix, isChecked);
            edit.apply();
            // The icon is redrawn in the disconnected state whether the type was turned on or off.
            icon.setImageDrawable(SinkDevice.getStateDrawable(sinkClass, ConnectionState.DISCONNECTED, false));
            // An alpha of 0.87 marks the type as on and 0.34 as off, on both the icon and the
            // label.
            icon.setAlpha(isChecked ? 0.87f : 0.34f);
            label.setAlpha(isChecked ? 0.87f : 0.34f);
            Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
            intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", sinkPrefix);
            WeltaLorApplication.getAppContext().sendBroadcast(intent);
        }
    }
}
