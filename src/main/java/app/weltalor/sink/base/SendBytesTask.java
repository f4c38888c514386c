/*
 * Sends the current artwork PNG through writeAudio to every CONNECTED sink of every Transport in
 * SinkManager.sinks.
 */
package app.weltalor.sink.base;

import app.weltalor.sinks.SinkManager;

import java.util.Iterator;
import java.util.Objects;

public final class SendBytesTask implements Runnable {
    public static final SendBytesTask INSTANCE = new SendBytesTask();

    @Override
    public final void run() {
        final Iterator<Transport> iterator = SinkManager.sinks.values().iterator();
        while (iterator.hasNext()) {
            final Transport manager = iterator.next();
            // The bytes are fetched again for each manager.
            final byte[] bytes = SinkManager.getArtworkPng();

            for (final Sink sink : manager.sinks) {
                // A sink that throws is skipped, so the remaining sinks still receive the bytes.
                try {
                    if (sink.state == Sink.State.CONNECTED) {
                        sink.writeAudio(bytes);
                    }
                }
                catch (final Exception e) {
                    Objects.toString(sink);
                }
            }
        }
    }
}
