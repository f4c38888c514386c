package unnamed;

import android.content.Intent;
import android.view.View;

import app.weltalor.WeltaLorApplication;
import app.weltalor.dialogs.popup.ActionPopupWindow;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

/**
 * The receiver options popup's link to its row (kind 0: the row's listener and the options icon),
 * and the OK button of its dialog that removes the virtual receiver (kind 1).
 */
public final class SinkMenuCallback implements ActionPopupWindow.OnActionItemClickListener, MaterialDialog.SingleButtonCallback {
    public final PopupMenuClickListener menuListener;
    public final View anchorView;
    public final int kind;

    public SinkMenuCallback(PopupMenuClickListener menuListener, View anchorView, int kind) {
        this.menuListener = menuListener;
        this.anchorView = anchorView;
        this.kind = kind;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        SinkDevice sink = (SinkDevice) menuListener.payload;
        SinksFragment fragment = (SinksFragment) menuListener.source;
        // The disconnect goes out while SinkManager still holds the receiver.
        SinksFragment.sendDisconnectBroadcast(sink);
        SinkManager.virtualDevicesPrefs.edit().remove(sink.getPrefKey()).apply();
        SinkManager.removeSink(sink);
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
        Snackbar.make(anchorView, fragment.getString(R.string.toast_virtual_removed,
                sink.getAlias()), Snackbar.LENGTH_LONG).show();
        // The remove dialog does not close by itself.
        dialog.dismiss();
    }
}
