package app.weltalor.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import app.weltalor.WeltaLorApplication;

import unnamed.SinkDevice;

/**
 * Cancelling the dialog disconnects the sink. It sends the sink's preference key (prefix and id).
 */
public final class DisconnectCancelListener implements DialogInterface.OnCancelListener {
    public final SinkDevice sink;

    public DisconnectCancelListener(SinkDevice sink) {
        this.sink = sink;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
        intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", sink.getPrefKey());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }
}
