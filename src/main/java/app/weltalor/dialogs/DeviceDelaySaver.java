package app.weltalor.dialogs;

import android.content.SharedPreferences;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.Sink;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Saves the delay chosen on the seek bar when the dialog action fires.
 */
public final class DeviceDelaySaver implements d.a.a.g_2.e_2 {
	public final DeviceMenuOnClickListener fragment;
	public final DiscreteSeekBar seekBar;
    public DeviceDelaySaver(DeviceMenuOnClickListener fragment, DiscreteSeekBar seekBar) {
        this.fragment = fragment;
        this.seekBar = seekBar;
    }

    @Override
    public final void a(final d.a.a.g_2 materialDialog, final d.a.a.b_2 dialogAction) {
        DeviceMenuOnClickListener fragment =
                this.fragment;
        DiscreteSeekBar seekBar =
                this.seekBar;
        // Progress is in milliseconds, stored as seconds: 250 saves 0.25.
        float delay = seekBar.getProgress() / 1000.0f;
        Sink sink = fragment.sink;
        SharedPreferences.Editor deviceDelayPref = WeltaLorApplication.preferences.edit();
        // The key is "deviceDelay" plus the sink id, so each sink keeps its own delay.
        deviceDelayPref.putFloat("deviceDelay" + sink.sinkId, delay);
        deviceDelayPref.apply();
    }
}
