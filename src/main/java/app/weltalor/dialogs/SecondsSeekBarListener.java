/*
 * Mirrors a seek bar value into a text view as seconds, using the number format passed in; touch
 * start and stop do nothing.
 */
package app.weltalor.dialogs;

import android.widget.TextView;

import java.text.NumberFormat;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SecondsSeekBarListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final TextView valueView;
    public final NumberFormat format;

	public SecondsSeekBarListener(SettingsFragment settings, int index, TextView textView, NumberFormat format) {
		this.valueView = textView;
		this.format = format;
	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
		// nothing
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
		// Progress counts tenths: 25 becomes 2.5f before formatting, then an s is appended.
		valueView.setText((format.format((progress + 0) / 10f)) + "s");
	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
		// nothing
	}
}
