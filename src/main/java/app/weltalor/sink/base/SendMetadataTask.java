/*
 * Sends the current track title, artist and album from SinkManager to every CONNECTED sink of
 * every Transport. The fields are read again for each manager, so a change made mid-run can reach
 * later managers.
 */
package app.weltalor.sink.base;

import app.weltalor.sinks.SinkManager;

import java.util.Iterator;
import java.util.Objects;

public final class SendMetadataTask implements Runnable {
    public static final SendMetadataTask INSTANCE = new SendMetadataTask();

    @Override
    public final void run() {
        final Iterator<Transport> iterator = SinkManager.sinks.values().iterator();
        while (iterator.hasNext()) {
            final Transport manager = iterator.next();
            final String title = SinkManager.trackTitle;
            final String artist = SinkManager.artistName;
            final String album = SinkManager.albumTitle;

            for (final Sink sink : manager.sinks) {
                try {
                    if (sink.state == Sink.State.CONNECTED) {
                        // The arguments go in the order artist, album, title. A sink that throws
                        // is skipped and the loop goes on.
                        sink.sendMetadata(artist, album, title);
                    }
                }
                catch (final Exception e) {
                    Objects.toString(sink);
                    e.toString();
                }
            }
        }
    }
}
