package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Keeps the input dialog's OK button and length counter in step with each edit.
 */
public final class CounterTextWatcher implements TextWatcher {
    public final MaterialInputDialogBuilder builder;
    public final MaterialDialog dialog;
    public final TextView counter;
    public final int textColor;
    public final int errorColor;

    public CounterTextWatcher(MaterialInputDialogBuilder builder, MaterialDialog dialog, TextView counter, int textColor, int errorColor) {
        this.builder = builder;
        this.dialog = dialog;
        this.counter = counter;
        this.textColor = textColor;
        this.errorColor = errorColor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        builder.updateCounter(dialog, counter, textColor, errorColor, s.length());
    }
}
