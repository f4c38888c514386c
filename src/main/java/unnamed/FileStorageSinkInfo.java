/*
 * Discovery source for the local file storage sink. Starting discovery registers a new
 * FileStorageSink with SinkManager, stopping does nothing, and no Wi-Fi is needed.
 */
package unnamed;

import app.weltalor.discovery.BaseDiscovery;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.sinks.SinkManager;

public final class FileStorageSinkInfo extends BaseDiscovery {
    @Override
    public final String getName() {
        return "FileStorage";
    }

    @Override
    public final void startDiscovery() {
        // No search is done; each call hands SinkManager a fresh instance.
        SinkManager.addOrUpdateSink(new FileStorageSink());
    }

    @Override
    public final void stopDiscovery(boolean active) {
    }

    /**
     * Recording to storage needs no network.
     */
    @Override
    public final boolean requiresWifi() {
        return false;
    }

    @Override
    public final Class getSinkClass() {
        return FileStorageSink.class;
    }
}
