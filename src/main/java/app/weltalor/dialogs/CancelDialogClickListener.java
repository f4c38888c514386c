/*
 * Stateless dialog click listener that cancels its dialog whatever button index is passed;
 * INSTANCE is the one shared copy.
 */
package app.weltalor.dialogs;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    public static final CancelDialogClickListener INSTANCE = new CancelDialogClickListener();

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
    }
}
