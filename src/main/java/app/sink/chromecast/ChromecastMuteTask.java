/*
 * Runnable that sets a Chromecast sink's mute state when run, so the device call can be handed to
 * another thread. An IOException from the device is dropped.
 */
package app.sink.chromecast;

import app.weltalor.sinks.chromecast.ChromecastSink;

import java.io.IOException;

public final class ChromecastMuteTask implements Runnable {
    public final ChromecastSink sink;
    public final boolean muted;

    public ChromecastMuteTask(ChromecastSink sink, boolean muted) {
        this.sink = sink;
        this.muted = muted;
    }

    @Override
    public final void run() {
        try {
            this.sink.chromeCast.setMuted(this.muted);
        } catch (IOException ignored) {
        }
    }
}
