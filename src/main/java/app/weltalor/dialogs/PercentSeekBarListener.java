/*
 * Mirrors a seek bar value into a text view as a percentage; touch start and stop do nothing.
 */
package app.weltalor.dialogs;

import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import unnamed.SettingsFragment;

public class PercentSeekBarListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final TextView valueView;

	public PercentSeekBarListener(SettingsFragment settings, int index, TextView textView) {
		this.valueView = textView;
	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
		// nothing
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
		// The label is one higher than progress: 0 reads 1%, 99 reads 100%.
		valueView.setText((progress + 1) + "%");
	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
		// nothing
	}
}
