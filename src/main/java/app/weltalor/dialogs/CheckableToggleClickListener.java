/*
 * Flips the checked state of a CheckedTextView on each click, then passes the click on to an
 * optional delegate.
 */
package app.weltalor.dialogs;

import android.view.View;
import android.widget.CheckedTextView;

public final class CheckableToggleClickListener implements View.OnClickListener {
    public final CheckedTextView checkBox;
    public final View.OnClickListener delegate;

    public CheckableToggleClickListener(CheckedTextView checkBox, View.OnClickListener delegate) {
        this.checkBox = checkBox;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        // The toggle runs before the delegate, so a delegate that reads isChecked, such as
        // PreferenceToggleListener, sees the new state.
        checkBox.toggle();
        if (delegate != null) {
            delegate.onClick(view);
        }
    }
}
