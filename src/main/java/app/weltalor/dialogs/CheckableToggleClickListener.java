package app.weltalor.dialogs;

import android.view.View;
import android.widget.CheckedTextView;

import unnamed.SettingsFragment;

/**
 * Flips the check box first and then calls the delegate, so a delegate that reads it sees the new
 * state.
 */
public final class CheckableToggleClickListener implements View.OnClickListener {
    public final CheckedTextView checkBox;
    public final View.OnClickListener delegate;

    public CheckableToggleClickListener(CheckedTextView checkedTextView, View.OnClickListener onClickListener) {
        this.checkBox = checkedTextView;
        this.delegate = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        CheckedTextView checkedTextView = this.checkBox;
        View.OnClickListener onClickListener = this.delegate;
        String[] strArr = SettingsFragment.accordionTitles;
        checkedTextView.toggle();
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }
}
