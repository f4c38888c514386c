/*
 * Closes the dialog when its button is pressed and does nothing else; it keeps no state, so the
 * one shared instance can serve any dialog.
 */
package app.weltalor.dialogs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class DismissDialogListener implements MaterialDialog.SingleButtonCallback {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        int i = SinkListFragment.DEFAULT_VALUE;
        materialDialog.dismiss();
    }
}
