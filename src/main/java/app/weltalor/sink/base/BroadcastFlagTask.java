/*
 * Applies one muted flag to every listener device in the CONNECTED state, across all SinkBase
 * managers in SinkManager.sinks. Devices in any other state at that moment are left unchanged.
 */
package app.weltalor.sink.base;

import app.weltalor.sinks.SinkManager;

import unnamed.ConnectionState;
import unnamed.SinkBase;
import unnamed.SinkDevice;

public final class BroadcastFlagTask implements Runnable {
    public final boolean muted;

    public BroadcastFlagTask(boolean muted) {
        this.muted = muted;
    }

    @Override
    public final void run() {
        for (final SinkBase manager : SinkManager.sinks.values()) {
            for (final SinkDevice sink : manager.listeners) {
                if (sink.state == ConnectionState.CONNECTED) {
                    sink.setMuted(muted);
                }
            }
        }
    }
}
