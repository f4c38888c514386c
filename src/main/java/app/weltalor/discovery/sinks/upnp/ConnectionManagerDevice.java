package app.weltalor.discovery.sinks.upnp;

import i.e.a.i.s.h_2;

import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.ProtocolInfos;

/**
 * Supplies the service object for the connection manager, built from the formats the media server
 * advertises.
 */
public final class ConnectionManagerDevice extends i.e.a.i.b_2 {
    public final ProtocolInfos protocolInfos;

    // serviceType is not passed on
    public ConnectionManagerDevice(h_2 reference, Class<?> serviceType, ProtocolInfos protocolInfos) {
        super(reference, null);
        this.protocolInfos = protocolInfos;
    }

    @Override
    public Object c() {
        // A new service is built on each call, and every instance shares the same protocolInfos.
        return new ConnectionManagerService(protocolInfos, null);
    }
}
