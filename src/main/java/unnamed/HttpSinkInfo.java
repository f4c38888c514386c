package unnamed;

import app.weltalor.discovery.BaseDiscovery;
import app.weltalor.sinks.SinkManager;

/**
 * "Http" pseudo-discovery: offers the one HTTP sink in the list.
 */
public final class HttpSinkInfo extends BaseDiscovery {
    @Override
    public final String getName() {
        return "Http";
    }

    @Override
    public final void startDiscovery() {
        SinkManager.addOrUpdateSink(new HttpSink());
    }

    @Override
    public final void stopDiscovery(boolean thorough) {
    }

    @Override
    public final Class getSinkClass() {
        return HttpSink.class;
    }
}
