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

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The receiver options popup's link to its row (kind 0: the row's listener and the options icon),
 * and the OK buttons of its dialogs: 1 remove the virtual receiver, 2 hide (blacklist) the receiver,
 * 4 store the delay set on the seek bar (the anchor view), in seconds.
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
        if (kind == 4) {
            // Progress is in milliseconds: 250 stores 0.25.
            WeltaLorApplication.preferences.edit().putFloat("deviceDelay" + sink.id, ((DiscreteSeekBar) anchorView).getProgress() / 1000.0f).apply();
            return;
        }
        // The disconnect goes out while SinkManager still holds the receiver.
        SinksFragment.sendDisconnectBroadcast(sink);
        if (kind == 1) {
            SinkManager.virtualDevicesPrefs.edit().remove(sink.getPrefKey()).apply();
        } else {
            // Stored as key → alias, so the hidden receivers can be listed and shown again.
            SinkManager.blacklistPrefs.edit().putString(sink.getPrefKey(), sink.getAlias()).apply();
        }
        SinkManager.removeSink(sink);
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
        Snackbar.make(anchorView, fragment.getString(kind == 1 ? R.string.toast_virtual_removed : R.string.toast_device_blacklisted,
                sink.getAlias()), Snackbar.LENGTH_LONG).show();
        // The remove dialog does not close by itself.
        dialog.dismiss();
    }
}
