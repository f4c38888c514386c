/*
 * Moves the seek bar down one step per click by setting its progress to the current value minus
 * one.
 */
package app.weltalor.dialogs;

import android.view.View;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SeekBarDecrementClickListener implements View.OnClickListener {
    public final DiscreteSeekBar seekBar;

    public SeekBarDecrementClickListener(DiscreteSeekBar discreteSeekBar) {
        this.seekBar = discreteSeekBar;
    }

    @Override
    public final void onClick(View view) {
        DiscreteSeekBar discreteSeekBar = this.seekBar;
        String[] strArr = SettingsFragment.accordionPreferenceNames;
        // For example, progress 4 becomes 3; any range limit is left to the seek bar itself.
        discreteSeekBar.setProgress(discreteSeekBar.getProgress() - 1);
    }
}
