package unnamed;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog buttons, picked by kind: 3 the OK of an input dialog (hands the text to the builder's
 * callback), 6 "Open Magisk" (starts the payload intent), 7 "Refresh" of the AirPlay access dialog
 * (rescans, then runs the shared continuation once).
 */
public final class CrashReportHook implements MaterialDialog.SingleButtonCallback {
    public final Object owner;
    public final int kind;
    public final Object payload;

    public CrashReportHook(Object owner, int kind, Object payload) {
        this.owner = owner;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (kind) {
            case 3: {
                MaterialInputDialogBuilder builder = (MaterialInputDialogBuilder) owner;
                builder.callback.onInput(dialog, ((EditText) payload).getText());
                break;
            }
            case 6:
                ((SettingsFragment) owner).startActivity((Intent) payload);
                break;
            default:
                ((SinksFragment) owner).forceRescan();
                ((Runnable) payload).run();
                break;
        }
    }
}
