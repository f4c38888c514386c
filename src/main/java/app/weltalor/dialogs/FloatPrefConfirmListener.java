/*
 * When the dialog button is confirmed, saves a seek-bar setting as a float preference and shows
 * the new value, followed by s, in the settings text.
 */
package app.weltalor.dialogs;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;

import java.text.NumberFormat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class FloatPrefConfirmListener implements MaterialDialog.SingleButtonCallback {
    public final NumberFormat formatter;
    public final String prefKey;
    public final DiscreteSeekBar seekBar;
    public final TextView valueText;

    public FloatPrefConfirmListener(DiscreteSeekBar discreteSeekBar, String str, TextView textView, NumberFormat numberFormat) {
        this.seekBar = discreteSeekBar;
        this.prefKey = str;
        this.valueText = textView;
        this.formatter = numberFormat;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DiscreteSeekBar discreteSeekBar = this.seekBar;
        String str = this.prefKey;
        TextView textView = this.valueText;
        NumberFormat numberFormat = this.formatter;
        String[] strArr = SettingsFragment.accordionPreferenceNames;
        // Progress is stored in tenths of a second
        float progress = ((float) (discreteSeekBar.getProgress() + 0)) / 10.0f;
        SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        // For example, progress 25 is stored as 2.5f under the given key, and progress 0 as 0.0f.
        edit.putFloat(str, progress);
        // apply() writes in the background; the label below is updated without waiting for it.
        edit.apply();
        StringBuilder sb = new StringBuilder();
        // The formatter sets digits and locale; with one fraction digit, 2.5f is shown as 2.5s.
        sb.append(numberFormat.format((double) progress));
        sb.append("s");
        textView.setText(sb.toString());
    }
}
