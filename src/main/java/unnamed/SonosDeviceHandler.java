/*
 * Discovers Sonos zone players over UPnP and mirrors them as sinks in SinkManager. The search
 * header targets the ZonePlayer device type, and isManaged also requires a RenderingControl
 * service. deviceAdded asks each device's ZoneGroupTopology service for its zone group name and
 * uses it as the sink's default alias. Sinks are identified by the device UDN string, which
 * deviceRemoved rebuilds to name the sink to remove.
 */
package unnamed;

import android.util.Log;

import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

import java.util.Arrays;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.VariableValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.header.DeviceTypeHeader;
import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;

public final class SonosDeviceHandler extends RegistryDiscovery {
    public static final UDAServiceType renderingControlType;
    public static final DeviceType zonePlayerType;
    
    static {
        // ZonePlayer version 1 is both the searched and the matched device type, and
        // RenderingControl version 1 is the service a matched device must also offer.
        renderingControlType = new UDAServiceType("RenderingControl", 1);
        zonePlayerType = DeviceType.valueOf("urn:schemas-upnp-org:device:ZonePlayer:1");
    }
    
    @Override
    public final String getName() {
        return "Sonos";
    }
    
    @Override
    public final Class getSinkClass() {
        return SonosSink.class;
    }
    
    @Override
    public final void deviceAdded(final RemoteDevice remoteDevice) {
        // Each step (service, action, output, value) must be present; at the first missing one the
        // device is logged and not registered.
        final Service service = remoteDevice.findService(new UDAServiceId("ZoneGroupTopology"));
        if (service != null) {
            final Action action = service.getAction("GetZoneGroupAttributes");
            if (action != null) {
                final ActionInvocation invocation = new ActionInvocation<>(action);
                // The callback is run directly on the current thread with the registry holder's
                // control point, and its output is read right after.
                new ActionCallback.Default(invocation, RegistryDiscovery.registryHolder.getControlPoint()).run();
                final VariableValue output = invocation.getOutput("CurrentZoneGroupName");
                if (output != null) {
                    final String zoneGroupName = (String)output.getValue();
                    if (zoneGroupName != null) {
                        final SonosSink sonosSink = new SonosSink(remoteDevice.getIdentity().getUdn().getIdentifierString());
                        sonosSink.device = remoteDevice;
                        sonosSink.defaultAlias = zoneGroupName;
                        // The returned sink is updated as well, so if SinkManager returns an
                        // object other than the new one, that object still gets the current device
                        // and alias.
                        final SonosSink registered = (SonosSink)SinkManager.addOrUpdateSink(sonosSink);
                        registered.device = remoteDevice;
                        registered.defaultAlias = zoneGroupName;
                        return;
                    }
                    CommonUtils.log(Log.ERROR, "CurrentZoneGroupName-result is empty, skipping!", null);
                    return;
                }
                else {
                    CommonUtils.log(Log.ERROR, "CurrentZoneGroupName-result is null, skipping!", null);
                }
            }
            else {
                CommonUtils.log(Log.ERROR, "SONOS-device has no GetZoneGroupAttributes-action, skipping!", null);
            }
        }
        else {
            CommonUtils.log(Log.ERROR, "SONOS-device has no ZoneGroupTopology-service, skipping!", null);
        }
    }
    
    @Override
    public final void deviceRemoved(final RemoteDevice remoteDevice) {
        // Removal passes a new sink built from the same UDN identifier string that deviceAdded
        // used.
        SinkManager.removeSink(new SonosSink(remoteDevice.getIdentity().getUdn().getIdentifierString()));
    }
    
    @Override
    public final UpnpHeader createHeader() {
        return new DeviceTypeHeader(SonosDeviceHandler.zonePlayerType);
    }
    
    @Override
    public final boolean isManaged(final Device device) {
        return SonosDeviceHandler.zonePlayerType.equals(device.getType()) && Arrays.asList(device.findServiceTypes()).contains(SonosDeviceHandler.renderingControlType);
    }
}
