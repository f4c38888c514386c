package app.weltalor.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.Sink;

/**
 * Cancelling the dialog disconnects the sink. It sends the sink's broadcast id, not its sink id.
 */
public final class DisconnectCancelListener implements DialogInterface.OnCancelListener {
    public final Sink sink;

    public DisconnectCancelListener(Sink sink2) {
        this.sink = sink2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Sink sink2 = this.sink;
        int i = SinkListFragment.DEFAULT_VALUE;
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
        intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", sink2.getBroadcastId());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }
}
