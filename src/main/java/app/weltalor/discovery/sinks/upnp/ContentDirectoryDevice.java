package app.weltalor.discovery.sinks.upnp;

import app.weltalor.discovery.server.ContentDirectoryService;

import i.e.a.i.s.h_2;

public final class ContentDirectoryDevice extends i.e.a.i.b_2 {
    public ContentDirectoryDevice(h_2 reference, Class<?> serviceType) {
        super(reference, null);
    }

    @Override
    public Object c() {
        // Each call returns a new ContentDirectoryService.
        return new ContentDirectoryService();
    }
}
