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

/**
 * Enables or disables a sink type from its settings switch. The key is "enable" plus the prefix,
 * and the same prefix rides on the discovery restart broadcast.
 */
public final class SinkToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;
    public final ImageView icon;
    public final TextView label;
    public final Class sinkClass;
    public final String sinkPrefix;

    public SinkToggleListener(SettingsFragment settingsFragment, Class cls, String str, ImageView imageView, TextView textView) {
        this.fragment = settingsFragment;
        this.sinkClass = cls;
        this.sinkPrefix = str;
        this.icon = imageView;
        this.label = textView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SettingsFragment settingsFragment = this.fragment;
        Class cls = this.sinkClass;
        String str = this.sinkPrefix;
        ImageView imageView = this.icon;
        TextView textView = this.label;
        Objects.requireNonNull(settingsFragment);
        // Only user presses count. setChecked() from code, including the reverts below, fires this
        // listener too and is ignored here.
        if (compoundButton.isPressed()) {
            if (z && cls == FileStorageSink.class) {
                if (AppSettings.getFileStorageLocation() == null) {
                    // No storage folder chosen yet, so ask for one instead of enabling
                    compoundButton.setChecked(false);
                    Toast.makeText(settingsFragment.requireContext(), R.string.filestorage_none, Toast.LENGTH_LONG).show();
                    settingsFragment.activityResultLauncher.launch(Uri.EMPTY);
                    return;
                }
            }
            SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
            edit.putBoolean("enable" + str, z);
            edit.apply();
            // Icon and label dim to 0.34 alpha when off and rise to 0.87 when on. The icon shows
            // the disconnected state either way.
            imageView.setImageDrawable(SinkDevice.getStateDrawable(cls, ConnectionState.DISCONNECTED, false));
            imageView.setAlpha(z ? 0.87f : 0.34f);
            textView.setAlpha(z ? 0.87f : 0.34f);
            Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
            intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", str);
            WeltaLorApplication.getAppContext().sendBroadcast(intent);
        }
    }
}
