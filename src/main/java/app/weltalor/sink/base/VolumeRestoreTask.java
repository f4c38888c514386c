package app.weltalor.sink.base;

import java.util.TimerTask;

/**
 * When the timer fires, reapplies the stored level, clamped and saved again, to the sink.
 */
public class VolumeRestoreTask extends TimerTask {
    public final Sink sink;

    public VolumeRestoreTask(Sink sink) {
        this.sink = sink;
    }

    @Override
    public void run() {
        this.sink.applyVolume(sink.getSavedLevel());
    }
}
