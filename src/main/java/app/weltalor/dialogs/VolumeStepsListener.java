/*
 * When the dialog is confirmed, saves the seek bar's progress plus one as volume_steps and shows
 * it followed by % in the settings text.
 */
package app.weltalor.dialogs;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class VolumeStepsListener implements MaterialDialog.SingleButtonCallback {
    public final DiscreteSeekBar seekBar;
    public final TextView valueText;

    public VolumeStepsListener(DiscreteSeekBar seekBar, TextView valueText) {
        this.seekBar = seekBar;
        this.valueText = valueText;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // For example, progress 0 stores 1 and shows 1%, and progress 9 stores 10 and shows 10%.
        int progress = seekBar.getProgress() + 1;
        SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        edit.putInt("volume_steps", progress);
        // apply() writes in the background but updates the in-memory value at once.
        edit.apply();
        StringBuilder sb = new StringBuilder();
        sb.append(progress);
        sb.append("%");
        valueText.setText(sb.toString());
    }
}
