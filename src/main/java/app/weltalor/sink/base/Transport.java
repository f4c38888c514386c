/*
 * Base for transports that own a list of sinks of one type and write data to them. Subclasses
 * supply start, stop, write and release; the defaults here report no metadata support and no MP3
 * or non-MP3 clients.
 */
package app.weltalor.sink.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Transport<SinkType extends Sink> {

    /**
     * Copy-on-write, so loops over the sinks never throw ConcurrentModificationException if the
     * list changes during iteration.
     */
    public final List<SinkType> sinks = new CopyOnWriteArrayList<>();

    public boolean hasSinkInState(Sink.State state) {
        for (SinkType sink : sinks) {
            if (sink.state == state) return true;
        }
        return false;
    }

    public List<SinkType> getSinks() {
        // Returns the live list, not a copy.
        return sinks;
    }

    public abstract void release();

    public abstract void writeData(byte[] data, int length, boolean uncompressed, boolean metadata);

    public abstract void start2(SinkType sink);

    public abstract void stop(SinkType sink, boolean isUserAction);

    public boolean supportsMetadata() {
        return false;
    }

    public boolean hasMp3Clients() {
        return false;
    }

    public boolean hasNonMp3Clients() {
        return false;
    }
}
