package app.weltalor.discovery.sinks.upnp;

import app.weltalor.discovery.server.MediaReceiverRegistrar;

import i.e.a.i.s.h_2;

public final class MediaReceiverRegistrarDevice extends i.e.a.i.b_2<MediaReceiverRegistrar> {
    public MediaReceiverRegistrarDevice(h_2 reference, Class<MediaReceiverRegistrar> serviceType) {
        super(reference, serviceType);
    }

    @Override
    public void a(i.e.a.i.a_2<MediaReceiverRegistrar> op) throws Exception {
        // h() and i() are paired, and i() runs even when op throws.
        h();
        try {
            op.a(this);
        } finally {
            i();
        }
    }
}
