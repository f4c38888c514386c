package unnamed;

import android.content.DialogInterface;

/**
 * Closing the sink status dialogs, picked by kind. Cancelling the error dialog (2) counts as
 * handling the error. Kind 3 runs the AirPlay access dialog's shared continuation when that
 * dialog goes away.
 */
public final class DismissListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public final Object target;
    public final int kind;

    public DismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SinksFragment.onFinalErrorHandled((SinkDevice) target);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((Runnable) target).run();
    }
}
