/*
 * End-icon behaviour for a text field whose text can be masked or shown. The icon is checkable and
 * reads as checked while the field is not masked by PasswordTransformationMethod.
 * onEditTextAttached stores the field, setUp and tearDown apply masking, and clicks go to an
 * OnIconClickListener built around this delegate.
 */
package unnamed;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import app.weltalor.trial.R;

public final class PasswordToggleEndIconDelegate extends EndIconDelegate {
    public final OnIconClickListener onIconClickListener;
    public int iconResId;
    public EditText editText;

    /**
     * A nonzero resId replaces the default eye drawable; 0 keeps the default.
     */
    public PasswordToggleEndIconDelegate(EndIconHost host, int resId) {
        super(host);
        iconResId = R.drawable.design_password_eye;
        onIconClickListener = new OnIconClickListener(3, this);

        if (resId != 0) {
            iconResId = resId;
        }
    }

    @Override
    public final void initialize() {
        // Refreshes the icon before any field may be attached; with editText null, isIconChecked
        // reports true.
        refreshIconState();
    }

    @Override
    public final int getContentDescriptionResId() {
        return R.string.password_toggle_content_description;
    }

    @Override
    public final int getIconResId() {
        return iconResId;
    }

    @Override
    public final boolean isIconCheckable() {
        return true;
    }

    // Checked while the text is shown in plain form
    @Override
    public final boolean isIconChecked() {
        return !(editText != null && editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Override
    public final void onEditTextAttached(EditText editText) {
        this.editText = editText;
        refreshIconState();
    }

    @Override
    public final View.OnClickListener getOnIconClickListener() {
        return onIconClickListener;
    }

    @Override
    public final void setUp() {
        if (editText != null && (editText.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public final void tearDown() {
        if (editText != null) {
            // Masking is restored on removal whatever the input type, unlike setUp.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
