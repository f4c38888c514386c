/*
 * Opens a dialog for picking a time in seconds between minValue and 5 when the bound view is
 * clicked. The value stored under prefKey is shown as a label and mapped onto a discrete seek bar
 * whose positions are whole multiples of step above minValue. The minus and plus buttons move that
 * bar, and every change rewrites the label. Only the OK button gets a callback, a
 * SeekBarDelayListener that receives the bar and the same conversion values; nothing in this
 * method writes the preference itself.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.weltalor.dialogs.ProgressUpClickHandler;
import app.weltalor.dialogs.SeekBarDecrementListener;
import app.weltalor.trial.R;
import app.weltalor.util2.RepeatingClickListener;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.NumberFormat;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class BufferTimeClickListener implements View.OnClickListener {
    public final SettingsFragment owner;
    public final String prefKey;
    public final float minValue;
    public final boolean allowFractions;
    public final NumberFormat formatter;
    /**
     * Seconds per seek-bar position; the same value turns positions into labels here and is passed
     * on to the OK handler.
     */
    public final float step;
    public final TextView summaryView;

    public BufferTimeClickListener(SettingsFragment owner, String prefKey, float minValue, boolean allowFractions, NumberFormat formatter, float step, TextView summaryView) {
        this.owner = owner;
        this.prefKey = prefKey;
        this.minValue = minValue;
        this.allowFractions = allowFractions;
        this.formatter = formatter;
        this.step = step;
        this.summaryView = summaryView;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment owner = this.owner;
        View dialogView = View.inflate(owner.requireActivity(), R.layout.dialog_buffer_time, null);
        TextView valueView = (TextView) dialogView.findViewById(R.id.buffer_time_current_value);
        String prefKey = this.prefKey;
        float minValue = this.minValue;
        float current = SettingsFragment.loadClampedFloat(prefKey, minValue, allowFractions);
        NumberFormat formatter = this.formatter;
        valueView.setText(formatter.format(current) + "s");

        DiscreteSeekBar seekBar = (DiscreteSeekBar) dialogView.findViewById(R.id.buffer_time_seekbar);
        seekBar.setIndicatorPopupEnabled(false);
        seekBar.setMin(0);
        float step = this.step;
        // Positions run 0..maxSteps with 5 s at the top; e.g. minValue 0.5 and step 0.5 give
        // round(4.5 / 0.5) = 9, and Math.round absorbs float error such as 8.9999.
        int maxSteps = Math.round((5.0f - minValue) / step);
        seekBar.setMax(maxSteps);
        // Clamping keeps the start position inside 0..maxSteps; with the example above a stored 7
        // becomes 5 and position 9, while the label set earlier keeps the unclamped value until
        // the bar moves.
        float clamped = current < minValue ? minValue : (current > 5.0f ? 5.0f : current);
        int progress = Math.round((clamped - minValue) / step);
        seekBar.setProgress(progress);

        // The label follows the bar: position times step above minValue, in seconds.
        seekBar.setOnProgressChangeListener((bar, position, fromUser) ->
                valueView.setText(formatter.format(position * step + minValue) + "s"));

        Button decButton = (Button) dialogView.findViewById(R.id.button_decrease);
        decButton.setOnTouchListener(new RepeatingClickListener(400, 20, new SeekBarDecrementListener(seekBar)));
        Button incButton = (Button) dialogView.findViewById(R.id.button_increase);
        incButton.setOnTouchListener(new RepeatingClickListener(400, 20, new ProgressUpClickHandler(seekBar)));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(owner.requireActivity());
        builder.title(R.string.title_option_buffer_time);
        builder.customView(dialogView, false);
        builder.positiveText(R.string.dialog_ok);
        builder.negativeText(R.string.dialog_cancel);

        SeekBarDelayListener dialogListener = new SeekBarDelayListener(
                seekBar,
                minValue, step, prefKey, summaryView, formatter);
        builder.onPositive(dialogListener);
        builder.show();
    }
}
