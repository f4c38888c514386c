package app.sinks.server;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ConnectionState;
import unnamed.SinkDevice;
import unnamed.StreamServer;

public class ServerSinkCatalog extends StreamServer {

    /**
     * getListeners lists only CONNECTED sinks, so this can be true only for CONNECTED.
     */
    @Override
    public boolean isInState(ConnectionState state) {
        for (SinkDevice sink : this.getListeners()) {
            if (sink.state == state) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new list holding only the CONNECTED sinks; changes to it do not touch this.listeners.
     */
    @Override
    public CopyOnWriteArrayList<SinkDevice> getListeners() {
        CopyOnWriteArrayList<SinkDevice> sinks2 = new CopyOnWriteArrayList<>();

        for (SinkDevice sink : this.listeners) {
            if (sink.state == ConnectionState.CONNECTED) {
                sinks2.add(sink);
            }
        }

        return sinks2;
    }
}
