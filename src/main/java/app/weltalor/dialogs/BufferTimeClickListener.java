package app.weltalor.dialogs;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.util2.RepeatingClickListener;

import java.text.NumberFormat;

import d.a.a.g_2;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Opens the buffer-time dialog for one float preference. The seekbar, key, summary view and
 * formatter are passed on to FloatPrefConfirmListener, which runs when the dialog is confirmed.
 */
public final class BufferTimeClickListener implements View.OnClickListener {

    public final SettingsFragment owner;
    public final NumberFormat formatter;
    public final String prefKey;
    public final TextView valueView;

    public BufferTimeClickListener(SettingsFragment owner, NumberFormat formatter, String prefKey, TextView valueView) {
        this.owner = owner;
        this.formatter = formatter;
        this.prefKey = prefKey;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View v) {
            // inflate the buffer time layout
            @SuppressLint("InflateParams") View dialogView = View.inflate(owner.g(), R.layout.dialog_buffer_time, null);

            // display the current value to the user: this will be live updated as the dialog seekbar changes
            final TextView dialogValueView = dialogView.findViewById(R.id.buffer_time_current_value);
            // A missing preference falls back to 2 seconds. The seekbar below uses the same
            // default; if the two differ, the label and the slider start out of step.
            dialogValueView.setText(formatter.format(WeltaLorApplication.preferences.getFloat(prefKey,
                    (float) 2)) + "s");

            // initialize the position and maximum value of the displayed seekbar
            // progress is counted in tenths of a second, so the maximum is 5 seconds
            final DiscreteSeekBar buffTimeSeekBar = dialogView.findViewById(R.id.buffer_time_seekbar);
            buffTimeSeekBar.setIndicatorPopupEnabled(false);
            buffTimeSeekBar.setMax(50);
            // Converts seconds to tenths with a truncating cast: 2.0f becomes 20 and 1.25f becomes
            // 12. With a maximum of 50 this covers 0 to 5 seconds.
            buffTimeSeekBar.setProgress((int) (WeltaLorApplication.preferences.getFloat(prefKey,
                            (float) 2) * 10) - 0);
            buffTimeSeekBar.setOnProgressChangeListener(new SecondsSeekBarListener(owner, 0, dialogValueView, formatter));

            // attach the onclick repeats to the increase and decrease buttons
            Button myButtonDecrease = (Button) dialogView.findViewById(R.id.button_decrease);
            myButtonDecrease.setOnTouchListener(new RepeatingClickListener(400, 20,
                    new SeekBarDecrementClickListener(buffTimeSeekBar)));

            Button myButtonIncrease = (Button) dialogView.findViewById(R.id.button_increase);
            myButtonIncrease.setOnTouchListener(new RepeatingClickListener(400, 20,
                    new ProgressUpClickListener(buffTimeSeekBar)));

        // construct the dialog: title, custom view, ok and cancel buttons, then the confirm callback
        g_2.a_2 dialogBuilder = new g_2.a_2(owner.g());
        dialogBuilder.l(R.string.title_option_buffer_time);
        dialogBuilder.c(dialogView, false);
        dialogBuilder.i(R.string.dialog_ok);
        dialogBuilder = dialogBuilder.g(R.string.dialog_cancel);
        dialogBuilder.v = new FloatPrefConfirmListener(buffTimeSeekBar, prefKey, valueView, formatter);
        dialogBuilder.k();
    }

}
