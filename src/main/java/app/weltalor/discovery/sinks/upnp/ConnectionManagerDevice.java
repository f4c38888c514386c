/*
 * Service manager for the local ConnectionManager service. It creates the service instance with
 * the given protocol list as its source protocols and with no sink protocols.
 */
package app.weltalor.discovery.sinks.upnp;

import org.jupnp.model.meta.LocalService;

import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.ProtocolInfos;

public final class ConnectionManagerDevice extends org.jupnp.model.DefaultServiceManager {
    public final ProtocolInfos protocolInfos;

    // serviceType is not passed on
    public ConnectionManagerDevice(LocalService reference, Class<?> serviceType, ProtocolInfos protocolInfos) {
        super(reference, null);
        this.protocolInfos = protocolInfos;
    }

    @Override
    public Object createServiceInstance() {
        return new ConnectionManagerService(protocolInfos, null);
    }
}
