package app.weltalor.dialogs;

import android.content.Intent;
import android.view.View;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;
import app.weltalor.sink.base.Sink;

/**
 * One button for both directions. If any sink is connecting or connected, disconnect is broadcast;
 * otherwise reconnect is requested.
 */
public final class ConnectToggleClickListener implements View.OnClickListener {
    public static final ConnectToggleClickListener INSTANCE = new ConnectToggleClickListener();

    @Override
    public final void onClick(View view) {
        int unused = SinkListFragment.DEFAULT_VALUE;
        String str = (SinkManager.hasSinkInState(Sink.State.CONNECTING) || SinkManager.hasSinkInState(Sink.State.CONNECTED)) ? "app.weltalor.BROADCAST_ACTION_DISCONNECT" : "app.weltalor.BROADCAST_ACTION_RECONNECT";
        WeltaLorApplication.getAppContext().sendBroadcast(new Intent(str));
    }
}
