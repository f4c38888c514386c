/*
 * Runnable that sets a Chromecast sink's volume when run. The 0-100 level is divided by 100, so 40
 * becomes 0.4, and an IOException is dropped.
 */
package app.sink.chromecast;

import app.weltalor.sinks.chromecast.ChromecastSink;

import java.io.IOException;

public final class ChromecastVolumeTask implements Runnable {
    public final ChromecastSink sink;
    public final int volume;

    public ChromecastVolumeTask(ChromecastSink chromecastSink, int volume) {
        this.sink = chromecastSink;
        this.volume = volume;
    }

    @Override
    public final void run() {
        try {
            this.sink.chromeCast.setVolume(this.volume / 100.0F);
        } catch (IOException ignored) {
        }
    }
}
