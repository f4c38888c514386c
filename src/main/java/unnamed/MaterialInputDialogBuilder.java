package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

/**
 * Builds and shows a text-input dialog whose OK button is disabled while the input length is out of range. A
 * counter is shown when a maximum is set.
 */
public final class MaterialInputDialogBuilder
{
    public MaterialDialog.InputCallback callback;
    public final Context context;
    public String hint;
    public Drawable icon;
    public DialogInterface.OnCancelListener cancelListener;
    public String message;
    public int inputType;
    public CharSequence text;
    public CharSequence title;
    public int minLength;
    public int maxLength;

    public MaterialInputDialogBuilder(Context context)
    {
        // A maxLength of -1 means no upper limit.
        inputType = InputType.TYPE_CLASS_TEXT;
        minLength = 0;
        maxLength = -1;
        this.context = context;
    }

    public final MaterialDialog buildDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_material_input_compat, null);
        TextView messageView = (TextView)view.findViewById(R.id.material_input_content);
        EditText input = (EditText)view.findViewById(android.R.id.input);
        TextView counterView = (TextView)view.findViewById(R.id.material_input_counter);

        if (message == null)
            messageView.setVisibility(View.GONE);
        else
        {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        input.setInputType(inputType);
        input.setHint(hint);
        input.setText(text);
        // Places the caret after any prefilled text.
        input.setSelection(input.length());

        MaterialDialog.Builder dialogbuilder = new MaterialDialog.Builder(context);
        dialogbuilder.customView(view, false);
        dialogbuilder.positiveText(android.R.string.ok);
        dialogbuilder.onPositive(new CrashReportHook(this, 3, input));
        if (title != null)
            dialogbuilder.title(title);
        if (icon != null)
            dialogbuilder.icon(icon);
        if (cancelListener != null)
            dialogbuilder.cancelListener(cancelListener);

        final MaterialDialog dialog = dialogbuilder.show();

        // The counter's normal colour is captured before any update so it can be restored once the
        // length is valid again.
        final int currentTextColor = counterView.getCurrentTextColor();
        final int errorColor = ContextCompat.getColor(context, R.color.md_edittext_error);
        input.addTextChangedListener(new CounterTextWatcher(this, dialog, counterView, currentTextColor, errorColor));

        // Runs once with the prefilled length so the button and counter are right before the first
        // edit.
        updateCounter(dialog, counterView, currentTextColor, errorColor, input.length());
        input.requestFocus();
        Window window = dialog.getWindow();
        if (window != null)
        {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        input.post(new DispatchTask(this, 5, input));
        return dialog;
    }

    /**
     * The length is invalid below minLength or above a positive maxLength, and OK is then
     * disabled. With min 2 and max 10, a length of 11 disables OK and shows "11/10" in
     * errorColor.
     */
    public final void updateCounter(MaterialDialog dialog, TextView counter, int currentTextColor, int errorColor, int length)
    {
        boolean lengthInvalid;

        byte tooShort;
        if (length >= minLength)
            tooShort = 0;
        else
            //최소 범위 미달
            tooShort = 1;

        if (tooShort != 0 || maxLength > 0 && length > maxLength)
            lengthInvalid = true;
        else
            lengthInvalid = false;

        //입력에 따른 확인 버튼 활성화 여부
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(!lengthInvalid);

        // A maxLength of 0 or less hides the counter and sets no upper limit.
        if (maxLength > 0)
        {
            counter.setText(String.format(Locale.getDefault(), "%d/%d", new Object[] {
                Integer.valueOf(length), Integer.valueOf(maxLength)
            }));
            int color;
            if (lengthInvalid)
                color = errorColor;
            else
                color = currentTextColor;
            counter.setTextColor(color);
            counter.setVisibility(View.VISIBLE);
        } else
        {
            counter.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * A negative minimum is reported and leaves both limits unchanged.
     */
    public final void setLengthRange(int minimum, int maximum)
    {
        if (minimum < 0)
        {
            ValidationUtils.fail("Minimum input length cannot be negative.");
            return;
        }
        minLength = minimum;
        maxLength = maximum;
    }

}
