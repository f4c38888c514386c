/*
 * Timer task that reapplies a sink device's volume by passing its getVolume result back to
 * setVolume.
 */
package app.weltalor.sink.base;

import java.util.TimerTask;

import unnamed.SinkDevice;

public class VolumeRestoreTask extends TimerTask {
    public final SinkDevice sink;

    public VolumeRestoreTask(SinkDevice sink) {
        this.sink = sink;
    }

    @Override
    public void run() {
        this.sink.setVolume(sink.getVolume());
    }
}
