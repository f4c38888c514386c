package app.sinks.server;

import app.weltalor.sink.base.Sink;
import app.weltalor.sink.base.StreamTransport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerSinkCatalog extends StreamTransport<ServerSink> {

    /**
     * getSinks lists only CONNECTED sinks, so this can be true only for CONNECTED.
     */
    @Override
    public boolean hasClientInState(Sink.State state) {
        for (ServerSink sink : this.getSinks()) {
            if (sink.state == state) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new list holding only the CONNECTED sinks; changes to it do not touch this.sinks.
     */
    @Override
    public List<ServerSink> getSinks() {
        CopyOnWriteArrayList<ServerSink> sinks2 = new CopyOnWriteArrayList<>();

        for (ServerSink sink : this.sinks) {
            if (sink.state == Sink.State.CONNECTED) {
                sinks2.add(sink);
            }
        }

        return sinks2;
    }
}
