package unnamed;

import android.view.View;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The "-" (kind 2) and "+" (kind 3) buttons of the seek bar dialogs: one step per click.
 */
public final class StepRunnable implements View.OnClickListener {
    public final DiscreteSeekBar seekBar;
    public final int kind;

    public StepRunnable(DiscreteSeekBar seekBar, int kind) {
        this.seekBar = seekBar;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        seekBar.setProgress(seekBar.getProgress() + (kind == 2 ? -1 : 1));
    }
}
