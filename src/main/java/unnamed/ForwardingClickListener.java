package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.util2.RepeatingClickListener;

import com.afollestad.materialdialogs.MaterialDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Settings clicks, picked by kind: 1 opens the volume step dialog for the row label target; 2 saves
 * the clicked CheckedTextView's state under the key target, then runs delegate; 3 toggles the
 * CheckedTextView target, then runs delegate; 4 opens the folder picker at the stored folder target.
 */
public final class ForwardingClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final int kind;
    public final Object target;
    public final View.OnClickListener delegate;

    public ForwardingClickListener(SettingsFragment fragment, int kind, Object target, View.OnClickListener delegate) {
        this.fragment = fragment;
        this.kind = kind;
        this.target = target;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                showVolumeStepsDialog((TextView) target);
                return;
            case 2:
                WeltaLorApplication.preferences.edit().putBoolean((String) target, ((CheckedTextView) view).isChecked()).apply();
                break;
            case 3:
                // Flipped first, so a delegate that reads the view sees the new state.
                ((CheckedTextView) target).toggle();
                break;
            default:
                // A null location opens the picker without a starting folder.
                fragment.activityResultLauncher.launch(target == null ? Uri.EMPTY : (Uri) target);
                return;
        }
        if (delegate != null) {
            delegate.onClick(view);
        }
    }

    /**
     * Progress 0..9 stands for 1..10 percent; only OK stores it and updates the settings row.
     */
    public final void showVolumeStepsDialog(TextView rowValue) {
        View dialogView = View.inflate(fragment.requireActivity(), R.layout.dialog_buffer_time, null);
        ((TextView) dialogView.findViewById(R.id.buffer_time_description)).setText(R.string.text_option_volume_steps);
        TextView currentValue = (TextView) dialogView.findViewById(R.id.buffer_time_current_value);
        currentValue.setText(WeltaLorApplication.preferences.getInt("volume_steps", 5) + "%");
        DiscreteSeekBar seekBar = (DiscreteSeekBar) dialogView.findViewById(R.id.buffer_time_seekbar);
        seekBar.setIndicatorPopupEnabled(false);
        seekBar.setMax(9);
        seekBar.setProgress(WeltaLorApplication.preferences.getInt("volume_steps", 5) - 1);
        seekBar.setOnProgressChangeListener((bar, progress, fromUser) -> currentValue.setText((progress + 1) + "%"));
        ((Button) dialogView.findViewById(R.id.button_decrease)).setOnTouchListener(new RepeatingClickListener(400, 20, new StepRunnable(seekBar, 2)));
        ((Button) dialogView.findViewById(R.id.button_increase)).setOnTouchListener(new RepeatingClickListener(400, 20, new StepRunnable(seekBar, 3)));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.requireActivity());
        builder.title(R.string.title_option_volume_steps);
        builder.customView(dialogView, false);
        builder.positiveText(R.string.dialog_ok);
        builder.negativeText(R.string.dialog_cancel);
        builder.onPositive((dialog, which) -> {
            int steps = seekBar.getProgress() + 1;
            WeltaLorApplication.preferences.edit().putInt("volume_steps", steps).apply();
            rowValue.setText(steps + "%");
        });
        builder.show();
    }
}
