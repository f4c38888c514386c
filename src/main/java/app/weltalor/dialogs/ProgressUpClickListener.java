/*
 * Click listener that raises the given DiscreteSeekBar's progress by one step per click.
 */
package app.weltalor.dialogs;

import android.view.View;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class ProgressUpClickListener implements View.OnClickListener {
    public final DiscreteSeekBar seekBar;

    public ProgressUpClickListener(final DiscreteSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(final View view) {
        final DiscreteSeekBar seekBar = this.seekBar;
        String[] accordionPreferenceNames = SettingsFragment.accordionPreferenceNames;
        // Each click adds exactly one, so progress 9 becomes 10; any upper limit is left to
        // setProgress.
        seekBar.setProgress(seekBar.getProgress() + 1);
    }
}
