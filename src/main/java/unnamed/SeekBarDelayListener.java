/*
 * Maps the seek bar's integer progress linearly to seconds, rounds the result to two decimals and
 * clamps it between minValue and 5. It then writes the value to the app preferences under prefKey
 * and shows it in the label.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.NumberFormat;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * OK of the buffer time dialog: stores the chosen seconds and shows them in the settings row.
 */
public final class SeekBarDelayListener implements MaterialDialog.SingleButtonCallback {
  public final DiscreteSeekBar seekBar;
  public final float minValue;
  public final float scale;
  public final String prefKey;
  public final TextView valueLabel;
  public final NumberFormat formatter;

  public SeekBarDelayListener(DiscreteSeekBar seekBar, float minValue, float scale, String prefKey, TextView valueLabel, NumberFormat formatter) {
    this.seekBar = seekBar;
    this.minValue = minValue;
    this.scale = scale;
    this.prefKey = prefKey;
    this.valueLabel = valueLabel;
    this.formatter = formatter;
  }

  @Override
  public final void onClick(MaterialDialog dialog, DialogAction which) {
    // For example, progress 7 with scale 0.1 and minValue 0.5 gives 0.7 + 0.5 = 1.2 seconds.
    float value = this.seekBar.getProgress() * this.scale + this.minValue;
    // Rounding to hundredths trims the float error left by the multiply before the value is
    // clamped, stored and shown.
    value = (float) Math.round(value * 100.0f) / 100.0f;
    if (value < this.minValue) {
      value = this.minValue;
    } else if (value > 5.0f) {
      value = 5.0f;
    }
    // apply() writes asynchronously.
    SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
    editor.putFloat(this.prefKey, value);
    editor.apply();
    // The label shows the same clamped value that the preference receives, followed by an 's'.
    String valueText = this.formatter.format(value) + 's';
    this.valueLabel.setText(valueText);
  }

}
