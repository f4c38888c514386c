package app.weltalor.discovery;

import app.weltalor.sink.base.Sink;
import app.weltalor.sink.roku.RokuSink;
import app.weltalor.sinks.SinkManager;

import i.e.a.i.r.n.f0;
import i.e.a.i.s.c_2;
import i.e.a.i.w.l;
import i.e.a.i.w.w;

public final class RokuDiscovery extends UPnPDiscovery {
    /**
     * Checked against each device in isSupported, while the listener searches by the DIAL service
     * type.
     */
    public static final l deviceType = l.a("urn:roku-com:device:player:1");
    public static final w serviceType = w.b("urn:dial-multiscreen-org:service:dial:1");

    @Override
    public String getName() {
        return "Roku";
    }

    @Override
    public f0 createListener() {
        return new i.e.a.i.r.n.w(serviceType);
    }

    @Override
    public Class<? extends Sink> getSinkClass() {
        return RokuSink.class;
    }

    @Override
    public boolean isSupported(c_2 device) {
        return deviceType.equals(device.d_4);
    }

    @Override
    public void addDevice(c_2 device) {
        RokuSink base = new RokuSink(device.b.a.a);
        base.sinkName = device.e.c;
        // addSink can hand back a sink already registered under the same identity, so the fields
        // are set on the returned instance.
        RokuSink sink = (RokuSink) SinkManager.addSink(base);
        // host and port are taken from the device's descriptor URL
        sink.label = ((i.e.a.i.s.m) device.b).c.getHost();
        sink.port = ((i.e.a.i.s.m) device.b).c.getPort();
        sink.sinkName = device.e.c;
    }

    @Override
    public void removeDevice(c_2 device) {
        // A throwaway sink carrying only the identity used in addDevice is enough to find the
        // entry to remove.
        RokuSink sink = new RokuSink(device.b.a.a);
        SinkManager.removeSink(sink);
    }
}
