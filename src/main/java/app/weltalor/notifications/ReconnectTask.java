/*
 * TimerTask that decides whether to trigger auto-connect. With auto_connect_option above 1, it
 * first requires that no sink is connected, connecting or disconnecting, and that music is
 * playing. In that case it broadcasts a reconnect action before calling handleAutoConnect.
 */
package app.weltalor.notifications;

import android.content.Intent;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.NotificationService;
import app.weltalor.sink.base.Sink;
import app.weltalor.sinks.SinkManager;

import java.util.TimerTask;

public class ReconnectTask extends TimerTask {
    public final NotificationService service;

    public ReconnectTask(NotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // With the default 0, or with 1, the checks are skipped and handleAutoConnect always runs.
        // With option 2 and any sink CONNECTING, the task returns and nothing happens.
        if (WeltaLorApplication.preferences.getInt("auto_connect_option", 0) > 1) {
            if (!(SinkManager.hasSinkInState(Sink.State.CONNECTED) ||
                    SinkManager.hasSinkInState(Sink.State.CONNECTING) ||
                    SinkManager.hasSinkInState(Sink.State.DISCONNECTING))) {
                // reconnect only while music is playing
                if (service.audioManager.isMusicActive()) {
                    final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RECONNECT");
                    WeltaLorApplication.getAppContext().sendBroadcast(intent);
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        NotificationService.handleAutoConnect(service);
    }
}
