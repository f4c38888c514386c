/*
 * Discovers Sonos zone players over UPnP and names each sink after its zone group. The search asks
 * for the ZonePlayer device type, and isSupported also requires the RenderingControl version 1
 * service. addDevice calls GetZoneGroupAttributes on the player and adds or updates a SonosSink
 * keyed by UDN only when a group name comes back. removeDevice drops the sink by that same UDN.
 */
package app.weltalor.discovery;

import app.weltalor.sink.base.Sink;
import app.weltalor.sink.sonos.SonosSink;
import app.weltalor.sinks.SinkManager;

import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.ServiceType;

import java.util.Arrays;

public final class SonosDiscovery extends UPnPDiscovery {
    public static final DeviceType zonePlayerType = DeviceType.valueOf("urn:schemas-upnp-org:device:ZonePlayer:1");
    public static final ServiceType renderingControlService = new UDAServiceType("RenderingControl", 1);

    @Override
    public String getName() {
        return "Sonos";
    }

    @Override
    public UpnpHeader createListener() {
        return new org.jupnp.model.message.header.DeviceTypeHeader(zonePlayerType);
    }

    @Override
    public Class<? extends Sink> getSinkClass() {
        return SonosSink.class;
    }

    @Override
    public boolean isSupported(Device device) {
        // contains compares ServiceType values by equality, so the UDA type built above matches
        // the standard urn:schemas-upnp-org RenderingControl version 1 entry.
        return zonePlayerType.equals(device.getType()) && Arrays.asList(device.findServiceTypes()).contains(renderingControlService);
    }

    @Override
    public void addDevice(Device device) {
        org.jupnp.model.meta.Service modelDescription = device.findService(new UDAServiceId("ZoneGroupTopology"));
        if (modelDescription != null) {
            org.jupnp.model.meta.Action action = modelDescription.getAction("GetZoneGroupAttributes");
            if (action != null) {
                // the sink is named after the zone group the player belongs to
                org.jupnp.model.action.ActionInvocation invocation = new org.jupnp.model.action.ActionInvocation(action);
                // run() executes the action on the calling thread, so the output below is read
                // only after the reply or failure. addDevice therefore blocks for one network
                // round trip.
                new org.jupnp.controlpoint.ActionCallback.Default(invocation, UPnPDiscovery.upnpService.a()).run();
                org.jupnp.model.VariableValue modelInstance = invocation.getOutput("CurrentZoneGroupName");
                // A player without ZoneGroupTopology, without the action, or with no group name in
                // the reply gets no sink, and nothing is logged.
                if (modelInstance != null && modelInstance.getValue() != null) {
                    String name = (String)modelInstance.getValue();
                    SonosSink base = new SonosSink(device.getIdentity().getUdn().getIdentifierString(), device);
                    base.sinkName = name;
                    SonosSink sink = (SonosSink) SinkManager.addOrUpdateSink(base);
                    sink.device = device;
                    sink.sinkName = name;
                }
            }
        }
    }

    @Override
    public void removeDevice(Device device) {
        SonosSink sink = new SonosSink(device.getIdentity().getUdn().getIdentifierString());
        SinkManager.removeSink(sink);
    }
}
