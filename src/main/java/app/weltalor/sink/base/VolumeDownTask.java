/*
 * Lowers every CONNECTED sink's volume by the volume_steps preference (default 5), starting from
 * its saved level. For example, a saved level of 40 is set to 35.
 */
package app.weltalor.sink.base;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

public final class VolumeDownTask implements Runnable {
    public static final VolumeDownTask INSTANCE = new VolumeDownTask();

    @Override
    public final void run() {
        for (final Transport manager : SinkManager.sinks.values()) {
            for (final Sink sink : manager.sinks) {
                if (sink.state == Sink.State.CONNECTED) {
                    sink.applyVolume(sink.getSavedLevel() -  WeltaLorApplication.preferences.
                            getInt("volume_steps", 5));
                }
            }
        }
    }
}
