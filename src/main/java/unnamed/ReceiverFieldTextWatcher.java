package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Checks one field of "Add AirPlay receiver" as it is typed, picked by kind: 0 name (not empty),
 * 1 address (an IPv4 address), 2 port (1 to 65535). OK is enabled only while all three flags hold.
 */
public final class ReceiverFieldTextWatcher implements TextWatcher {
    public final SinksFragment fragment;
    public final boolean[] valid;
    public final EditText field;
    public final MaterialDialog dialog;
    public final boolean[] otherValid;
    public final boolean[] secondOtherValid;
    public final int kind;

    public ReceiverFieldTextWatcher(SinksFragment fragment, boolean[] valid, EditText field, MaterialDialog dialog,
                               boolean[] otherValid, boolean[] secondOtherValid, int kind) {
        this.fragment = fragment;
        this.valid = valid;
        this.field = field;
        this.dialog = dialog;
        this.otherValid = otherValid;
        this.secondOtherValid = secondOtherValid;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = field.getText().toString().trim();
        Integer error = null;
        if (text.isEmpty()) {
            error = R.string.error_not_empty;
        } else if (kind == 1 && !Patterns.IP_ADDRESS.matcher(text).matches()) {
            error = R.string.error_not_ipv4;
        } else if (kind == 2) {
            int port = -1;
            try {
                port = Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
            }
            if (port < 1 || port > 65535) {
                error = R.string.error_not_valid_port;
            }
        }
        valid[0] = error == null;
        field.setError(error == null ? null : fragment.getString(error));
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(valid[0] && otherValid[0] && secondOtherValid[0]);
    }
}
