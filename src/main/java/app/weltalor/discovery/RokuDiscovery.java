/*
 * Discovers Roku players over UPnP and keeps the Roku sinks in SinkManager in step with them. The
 * search listens for the DIAL service type. isSupported then keeps only devices whose type is the
 * Roku player type, so other DIAL devices are ignored. Each accepted device becomes a RokuSink
 * keyed by its UDN identifier, and a lost device is removed by that same identifier.
 */
package app.weltalor.discovery;

import app.weltalor.sink.base.Sink;
import app.weltalor.sink.roku.RokuSink;
import app.weltalor.sinks.SinkManager;

import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.ServiceType;

public final class RokuDiscovery extends UPnPDiscovery {
    public static final DeviceType deviceType = DeviceType.valueOf("urn:roku-com:device:player:1");
    public static final ServiceType serviceType = ServiceType.valueOf("urn:dial-multiscreen-org:service:dial:1");

    @Override
    public String getName() {
        return "Roku";
    }

    @Override
    public UpnpHeader createListener() {
        return new org.jupnp.model.message.header.ServiceTypeHeader(serviceType);
    }

    @Override
    public Class<? extends Sink> getSinkClass() {
        return RokuSink.class;
    }

    @Override
    public boolean isSupported(Device device) {
        return deviceType.equals(device.getType());
    }

    @Override
    public void addDevice(Device device) {
        // addOrUpdateSink returns the sink object whose fields are set below, so name, host and
        // port are written on that returned object even when an entry for this UDN already
        // existed.
        RokuSink base = new RokuSink(device.getIdentity().getUdn().getIdentifierString());
        base.sinkName = device.getDetails().getFriendlyName();
        RokuSink sink = (RokuSink) SinkManager.addOrUpdateSink(base);
        // host and port are taken from the device's descriptor URL
        sink.label = ((org.jupnp.model.meta.RemoteDeviceIdentity) device.getIdentity()).getDescriptorURL().getHost();
        // java.net.URL.getPort returns -1 when the descriptor URL has no explicit port. Both casts
        // throw ClassCastException for a device whose identity is not a RemoteDeviceIdentity.
        sink.port = ((org.jupnp.model.meta.RemoteDeviceIdentity) device.getIdentity()).getDescriptorURL().getPort();
        sink.sinkName = device.getDetails().getFriendlyName();
    }

    @Override
    public void removeDevice(Device device) {
        RokuSink sink = new RokuSink(device.getIdentity().getUdn().getIdentifierString());
        SinkManager.removeSink(sink);
    }
}
