package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Forwards a cancel to the owner only while the owner holds a dialog. The owner's dialog is passed
 * on, not the one that was cancelled.
 */
public final class DialogCancelForwarder implements DialogInterface.OnCancelListener {

    public final SettingsDialogHost owner;

    public DialogCancelForwarder(SettingsDialogHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Dialog ownerDialog = owner.dialog;
        if (ownerDialog != null) {
            owner.onCancel(ownerDialog);
        }
    }
}
