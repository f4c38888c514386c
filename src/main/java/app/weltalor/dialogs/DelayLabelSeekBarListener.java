/*
 * Keeps a TextView label in step with a discrete seek bar, showing the current progress as a delay
 * in milliseconds. Touch start and stop do nothing.
 */
package app.weltalor.dialogs;

import android.widget.TextView;

import java.text.NumberFormat;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import unnamed.PopupMenuClickListener;

public class DelayLabelSeekBarListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final TextView label;
    public final NumberFormat formatter;

    public DelayLabelSeekBarListener(final PopupMenuClickListener deviceClickHandler, final TextView label, final NumberFormat formatter) {
        this.label = label;
        this.formatter = formatter;
    }

    @Override
    public void onStartTrackingTouch(final DiscreteSeekBar discreteSeekBar) {
    }

    @Override
    public void onProgressChanged(final DiscreteSeekBar discreteSeekBar, final int progress, final boolean fromUser) {
        // The number goes through the given NumberFormat, so grouping follows that formatter. For
        // example, a formatter that groups thousands with commas turns progress 1500 into "+
        // 1,500ms".
        this.label.setText(new StringBuilder("+ ").append(this.formatter.format(progress)).append("ms").toString());
    }

    @Override
    public void onStopTrackingTouch(final DiscreteSeekBar discreteSeekBar) {
    }
}
