/*
 * Builds and shows the volume-steps dialog. It reuses the buffer-time layout with new texts, sets
 * the seek bar from the stored volume_steps value and wires repeating decrease and increase
 * buttons. Confirming lets VolumeStepsListener save the value and update the given text view.
 */
package app.weltalor.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.util2.RepeatingClickListener;

import com.afollestad.materialdialogs.MaterialDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import unnamed.SettingsFragment;

public final class VolumeStepsDialogClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final TextView valueText;

    public VolumeStepsDialogClickListener(SettingsFragment fragment, TextView valueText) {
        this.fragment = fragment;
        this.valueText = valueText;
    }

    @Override
    public final void onClick(View view) {
        // The layout and its view ids belong to the buffer-time dialog; only the description and
        // title are changed for volume steps.
        View inflate = View.inflate(fragment.requireActivity(), R.layout.dialog_buffer_time, null);
        ((TextView) inflate.findViewById(R.id.buffer_time_description)).setText(R.string.text_option_volume_steps);
        TextView textView2 = (TextView) inflate.findViewById(R.id.buffer_time_current_value);
        StringBuilder sb = new StringBuilder();
        // The value falls back to 5 when it is unset, so the label first reads 5%.
        sb.append(WeltaLorApplication.preferences.getInt("volume_steps", 5));
        sb.append("%");
        textView2.setText(sb.toString());
        DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) inflate.findViewById(R.id.buffer_time_seekbar);
        discreteSeekBar.setIndicatorPopupEnabled(false);
        // Progress 0..9 stands for 1..10 percent
        discreteSeekBar.setMax(9);
        // Progress is the stored value minus one: 5 becomes 4 and 10 becomes 9, and
        // VolumeStepsListener adds the one back on save.
        discreteSeekBar.setProgress(WeltaLorApplication.preferences.getInt("volume_steps", 5) - 1);
        discreteSeekBar.setOnProgressChangeListener(new PercentSeekBarListener(fragment, 1, textView2));
        ((Button) inflate.findViewById(R.id.button_decrease)).setOnTouchListener(new RepeatingClickListener(400, 20, new SeekBarDecrementListener(discreteSeekBar)));
        ((Button) inflate.findViewById(R.id.button_increase)).setOnTouchListener(new RepeatingClickListener(400, 20, new ProgressUpClickHandler(discreteSeekBar)));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.requireActivity());
        builder.title(R.string.title_option_volume_steps);
        builder.customView(inflate, false);
        builder.positiveText(R.string.dialog_ok);
        builder.negativeText(R.string.dialog_cancel);
        // Cancel has no callback, so the stored value changes only when OK is pressed.
        builder.onPositiveCallback = new VolumeStepsListener(discreteSeekBar, valueText);
        builder.show();
    }
}
