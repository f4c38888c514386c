/*
 * Service manager that supplies the app's own ContentDirectoryService as the instance behind the
 * local content directory service. Its class argument is ignored.
 */
package app.weltalor.discovery.sinks.upnp;

import app.weltalor.discovery.server.ContentDirectoryService;

import org.jupnp.model.meta.LocalService;

public final class ContentDirectoryDevice extends org.jupnp.model.DefaultServiceManager {
    public ContentDirectoryDevice(LocalService reference, Class<?> serviceType) {
        super(reference, null);
    }

    @Override
    public Object createServiceInstance() {
        return new ContentDirectoryService();
    }
}
