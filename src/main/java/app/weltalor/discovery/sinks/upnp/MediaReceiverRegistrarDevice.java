/*
 * Service manager for the MediaReceiverRegistrar service. Unlike the other two managers, it passes
 * the service class to the base manager, which creates the instance. It runs each command while
 * holding the manager's lock.
 */
package app.weltalor.discovery.sinks.upnp;

import app.weltalor.discovery.server.MediaReceiverRegistrar;

import org.jupnp.model.meta.LocalService;

public final class MediaReceiverRegistrarDevice extends org.jupnp.model.DefaultServiceManager<MediaReceiverRegistrar> {
    public MediaReceiverRegistrarDevice(LocalService reference, Class<MediaReceiverRegistrar> serviceType) {
        super(reference, serviceType);
    }

    @Override
    public void execute(org.jupnp.model.Command<MediaReceiverRegistrar> op) throws Exception {
        // lock() and unlock() are paired, and unlock() runs even when op throws.
        lock();
        try {
            op.execute(this);
        } finally {
            unlock();
        }
    }
}
