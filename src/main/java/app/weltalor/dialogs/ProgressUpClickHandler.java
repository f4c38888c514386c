/*
 * Click listener that increases the held DiscreteSeekBar's progress by one on each click.
 */
package app.weltalor.dialogs;

import android.view.View;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class ProgressUpClickHandler implements View.OnClickListener {
    public final DiscreteSeekBar seekBar;

    public ProgressUpClickHandler(final DiscreteSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(final View view) {
        // Each click reads the progress and then sets it, so two clicks starting from 5 leave 7.
        seekBar.setProgress(seekBar.getProgress() + 1);
    }
}
