/*
 * Turns a click into a connection broadcast: disconnect when SinkManager reports a sink connecting
 * or connected, otherwise reconnect.
 */
package app.weltalor.dialogs;

import android.content.Intent;
import android.view.View;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

import unnamed.ConnectionState;

public final class ConnectToggleClickListener implements View.OnClickListener {
    public static final ConnectToggleClickListener INSTANCE = new ConnectToggleClickListener();

    @Override
    public final void onClick(View view) {
        // Either state is enough; one sink connecting and none connected still picks the
        // disconnect action.
        String action = (SinkManager.hasSinkInState(ConnectionState.CONNECTING) || SinkManager.hasSinkInState(ConnectionState.CONNECTED)) ? "app.weltalor.BROADCAST_ACTION_DISCONNECT" : "app.weltalor.BROADCAST_ACTION_RECONNECT";
        // The broadcast carries no sink extra.
        WeltaLorApplication.getAppContext().sendBroadcast(new Intent(action));
    }
}
