package app.weltalor.discovery;

import app.weltalor.sink.base.Sink;
import app.weltalor.sink.sonos.SonosSink;
import app.weltalor.sinks.SinkManager;

import i.e.a.i.r.n.f0;
import i.e.a.i.s.c_2;
import i.e.a.i.w.b0;
import i.e.a.i.w.c0;
import i.e.a.i.w.l;
import i.e.a.i.w.w;

import java.util.Arrays;

/**
 * A ZonePlayer is accepted only when it also offers RenderingControl.
 */
public final class SonosDiscovery extends UPnPDiscovery {
    public static final l zonePlayerType = l.a("urn:schemas-upnp-org:device:ZonePlayer:1");
    public static final w renderingControlService = new c0("RenderingControl", 1);

    @Override
    public String getName() {
        return "Sonos";
    }

    @Override
    public f0 createListener() {
        return new i.e.a.i.r.n.e_2(zonePlayerType);
    }

    @Override
    public Class<? extends Sink> getSinkClass() {
        return SonosSink.class;
    }

    @Override
    public boolean isSupported(c_2 device) {
        return zonePlayerType.equals(device.d_4) && Arrays.asList(device.h()).contains(renderingControlService);
    }

    @Override
    public void addDevice(c_2 device) {
        i.e.a.i.s.o modelDescription = device.f(new b0("ZoneGroupTopology"));
        if (modelDescription != null) {
            i.e.a.i.s.a_2 action = modelDescription.a("GetZoneGroupAttributes");
            if (action != null) {
                // the sink is named after the zone group the player belongs to
                i.e.a.i.p.f_2 invocation = new i.e.a.i.p.f_2(action);
                // run is called directly, so the action executes on the calling thread before the
                // result is read.
                new i.e.a.h.a_2.a_3(invocation, UPnPDiscovery.upnpService.a()).run();
                i.e.a.i.o modelInstance = invocation.c("CurrentZoneGroupName");
                // No sink is created when the service, the action or the group name is missing.
                if (modelInstance != null && modelInstance.c != null) {
                    String name = (String)modelInstance.c;
                    SonosSink base = new SonosSink(device.b.a.a, device);
                    base.sinkName = name;
                    // The name goes on base before and again on the returned sink, which may be an
                    // existing one.
                    SonosSink sink = (SonosSink) SinkManager.addSink(base);
                    sink.device = device;
                    sink.sinkName = name;
                }
            }
        }
    }

    @Override
    public void removeDevice(c_2 device) {
        // Only the identity is set, and it must match the one used in addDevice.
        SonosSink sink = new SonosSink(device.b.a.a);
        SinkManager.removeSink(sink);
    }
}
