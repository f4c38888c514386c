package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.weltalor.trial.R;

/**
 * Checks the HTTP sink port as it is typed: 0 (any free port) to 65535. OK is enabled only while it
 * is valid.
 */
public final class PortTextWatcher implements TextWatcher {
    public final SettingsFragment fragment;
    public final boolean[] valid;
    public final EditText portText;
    public final MaterialDialog dialog;

    public PortTextWatcher(SettingsFragment fragment, boolean[] valid, EditText portText, MaterialDialog dialog) {
        this.fragment = fragment;
        this.valid = valid;
        this.portText = portText;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = portText.getText().toString().trim();
        valid[0] = false;
        if (text.isEmpty()) {
            portText.setError(fragment.getString(R.string.error_not_empty));
        } else {
            try {
                int port = Integer.parseInt(text);
                valid[0] = port >= 0 && port <= 65535;
            } catch (NumberFormatException ignored) {
            }
            portText.setError(valid[0] ? null : fragment.getString(R.string.error_not_valid_port));
        }
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(valid[0]);
    }
}
