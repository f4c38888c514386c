/*
 * Lowers the seek bar by one step on each click by setting its progress to the current value minus
 * one.
 */
package app.weltalor.dialogs;

import android.view.View;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SeekBarDecrementListener2 implements View.OnClickListener {
    public final DiscreteSeekBar seekBar;

    public SeekBarDecrementListener2(DiscreteSeekBar discreteSeekBar) {
        this.seekBar = discreteSeekBar;
    }

    @Override
    public final void onClick(View view) {
        DiscreteSeekBar discreteSeekBar = this.seekBar;
        String[] strArr = SettingsFragment.accordionPreferenceNames;
        // For example, progress 7 becomes 6; the seek bar itself applies any range limit.
        discreteSeekBar.setProgress(discreteSeekBar.getProgress() - 1);
    }
}
