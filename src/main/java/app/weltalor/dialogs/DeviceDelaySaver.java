/*
 * Saves a per-device delay when a dialog button is pressed: the seek bar value is scaled to a
 * float and written to shared preferences under a key built from the sink's id.
 */
package app.weltalor.dialogs;

import android.content.SharedPreferences;

import app.weltalor.WeltaLorApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import unnamed.PopupMenuClickListener;
import unnamed.SinkDevice;

public final class DeviceDelaySaver implements MaterialDialog.SingleButtonCallback {
	public final PopupMenuClickListener fragment;
	public final DiscreteSeekBar seekBar;
    public DeviceDelaySaver(PopupMenuClickListener fragment, DiscreteSeekBar seekBar) {
        this.fragment = fragment;
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(final MaterialDialog materialDialog, final DialogAction dialogAction) {
        // Divides by 1000, so progress 1500 is stored as 1.5f.
        float delay = seekBar.getProgress() / 1000.0f;
        // payload must hold a SinkDevice, or the cast throws.
        SinkDevice sink = (SinkDevice) fragment.payload;
        SharedPreferences.Editor deviceDelayPref = WeltaLorApplication.preferences.edit();
        deviceDelayPref.putFloat("deviceDelay" + sink.id, delay);
        deviceDelayPref.apply();
    }
}
