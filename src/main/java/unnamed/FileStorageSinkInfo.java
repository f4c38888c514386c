package unnamed;

import app.weltalor.sinks.SinkManager;

public final class FileStorageSinkInfo extends SinkDescriptor {
    @Override
    public final String getName() {
        return "FileStorage";
    }

    @Override
    public final void register() {
        // Adds a new FileStorageSink on every call.
        SinkManager.addSink(new FileStorageSink());
    }

    @Override
    public final void setActive(boolean active) {
    }

    @Override
    public final Class getSinkClass() {
        return FileStorageSink.class;
    }
}
