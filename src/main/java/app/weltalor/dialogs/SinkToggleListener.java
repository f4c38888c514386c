package app.weltalor.dialogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.AllPlayDiscovery;
import app.weltalor.sink.base.Sink;
import app.sink.allplay.AllPlaySink;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.trial.R;

import java.util.Objects;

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
                if (b.s.a_2.a() == null) {
                    // No storage folder chosen yet, so ask for one instead of enabling
                    compoundButton.setChecked(false);
                    Toast.makeText(settingsFragment.g(), (int) R.string.filestorage_none, Toast.LENGTH_LONG).show();
                    settingsFragment.pickFolderLauncher.launch(Uri.EMPTY, null);
                    return;
                }
            } else if (z && cls == AllPlaySink.class && !AllPlayDiscovery.isSupported()) {
                Toast.makeText(settingsFragment.g(), (int) R.string.toast_allplay_protocol_not_available, Toast.LENGTH_LONG).show();
                compoundButton.setChecked(false);
                return;
            }
            SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
            edit.putBoolean("enable" + str, z);
            edit.apply();
            // Icon and label dim to 0.34 alpha when off and rise to 0.87 when on. The icon shows
            // the disconnected state either way.
            imageView.setImageDrawable(Sink.getStateIcon(cls, Sink.State.DISCONNECTED));
            imageView.setAlpha(z ? 0.87f : 0.34f);
            textView.setAlpha(z ? 0.87f : 0.34f);
            Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
            intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", str);
            WeltaLorApplication.getAppContext().sendBroadcast(intent);
        }
    }
}
