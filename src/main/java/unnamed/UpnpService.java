/*
 * Binder handing bound clients the owning UPnPService's jUPnP stack; every getter reads the
 * service's server field at call time rather than caching it.
 */
package unnamed;

import android.os.Binder;

import app.weltalor.services.UPnPService;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Local binder of UPnPService: hands the bound clients the service's jUPnP stack.
 */
public final class UpnpService extends Binder {
    public final UPnPService service;

    public UpnpService(UPnPService service) {
        this.service = service;
    }

    /**
     * The two accessors below dereference this same field, so they throw NullPointerException if
     * it is null.
     */
    public final org.jupnp.UpnpService get() {
        return service.server;
    }

    public final Registry getRegistry() {
        return service.server.getRegistry();
    }

    public final ControlPoint getControlPoint() {
        return service.server.getControlPoint();
    }
}
