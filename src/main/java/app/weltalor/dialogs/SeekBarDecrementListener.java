/*
 * Steps the given seek bar down by one on each click by reading its current progress and setting
 * one less.
 */
package app.weltalor.dialogs;

import android.view.View;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SeekBarDecrementListener implements View.OnClickListener {
    public final DiscreteSeekBar seekBar;

    public SeekBarDecrementListener(DiscreteSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(final View view) {
        seekBar.setProgress(seekBar.getProgress() - 1);
    }
}
