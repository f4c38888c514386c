package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.server.ContentDirectoryService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.registry.Registry;

public final class DlnaProtocol extends RegistryDiscovery {

    public static final UDADeviceType MEDIA_RENDERER_TYPE = new UDADeviceType("MediaRenderer", 1);

    @Override
    public final String getName() {
        return "Dlna";
    }

    @Override
    public final Class getSinkClass() { return DlnaSinkDevice.class; }

    @Override
    public final void startDiscovery() {
        // The MediaServer is handled only when the preference enables it and a registry holder
        // exists.
        super.startDiscovery();
        SharedPreferences prefs = WeltaLorApplication.preferences;
        boolean mediaServerEnabled = prefs.getBoolean("enableMediaServer", false);
        if (!mediaServerEnabled || registryHolder == null) {
            return;
        }
        // Locks are taken as registryHolder, then deviceInfo. stop() uses the same order, so keep
        // the two consistent.
        synchronized (registryHolder) {
            // A local device is created only once. Later starts re-advertise the existing device
            // instead of registering a duplicate.
            if (registryHolder.getRegistry().getLocalDevices().size() == 0) {
                try {
                    CommonUtils.log(Log.DEBUG, "Creating MediaServer..", null);
                    Registry registry = registryHolder.getRegistry();
                    LocalDevice localDevice = WeltaLorDevice.createLocalDevice();
                    synchronized (registry) {
                        registry.addDevice(localDevice);
                    }
                    CommonUtils.log(Log.DEBUG, "Created MediaServer!", null);
                } catch (Exception e) {
                    CommonUtils.log(Log.ERROR, "Cannot create MediaServer due to exception!", e);
                }
            } else {
                CommonUtils.log(Log.DEBUG, "Advertising MediaServer!", null);
                registryHolder.getRegistry().advertiseLocalDevices();
            }
        }
    }

    @Override
    public final void stopDiscovery(boolean forceStop) {
        SharedPreferences prefs = WeltaLorApplication.preferences;
        // Local devices are removed when stopping is forced, when DLNA or the MediaServer is
        // disabled, or when no network is connected.
        if (forceStop || !prefs.getBoolean("enableDlna", true)
                || !prefs.getBoolean("enableMediaServer", false)
                || !NetworkReceiver.isNetworkConnected()) {
            if (registryHolder != null) {
                synchronized (registryHolder) {
                    if (registryHolder.getRegistry().getLocalDevices().size() > 0) {
                        CommonUtils.log(Log.DEBUG, "Stopping MediaServer..", null);
                        Registry registry = registryHolder.getRegistry();
                        synchronized (registry) {
                            registry.removeAllLocalDevices();
                        }
                        CommonUtils.log(Log.DEBUG, "Stopped MediaServer!", null);
                    }
                }
            }
        }
        // The superclass stop always runs, and only after any local devices are removed.
        super.stopDiscovery(forceStop);
    }

    @Override
    public final void deviceAdded(RemoteDevice device) {
        DlnaSinkDevice sinkDevice = new DlnaSinkDevice(device.getIdentity().getUdn().getIdentifierString());
        sinkDevice.device = device;
        sinkDevice.defaultAlias = device.getDetails().getFriendlyName();
        // addSink may return a different instance than the one passed in. The remote device and
        // alias are therefore set again on the returned sink.
        sinkDevice = (DlnaSinkDevice) SinkManager.addOrUpdateSink(sinkDevice);
        sinkDevice.device = device;
        sinkDevice.defaultAlias = device.getDetails().getFriendlyName();
    }

    @Override
    public final void deviceRemoved(RemoteDevice device) {
        // A fresh sink is built carrying only the device's UDN identifier string; no other fields
        // are set on it.
        SinkManager.removeSink(new DlnaSinkDevice(device.getIdentity().getUdn().getIdentifierString()));
    }

    @Override
    public final UpnpHeader createHeader() {
        // The search is limited to MediaRenderer devices of version 1.
        return new UDADeviceTypeHeader(MEDIA_RENDERER_TYPE);
    }

    @Override
    public final boolean isManaged(Device device) {
        // Only the type name is compared, so a MediaRenderer of any version counts as managed.
        return MEDIA_RENDERER_TYPE.getType().equals(device.getType().getType());
    }

    @Override
    public final void onStopped() {
        ContentDirectoryService.cleanUp();
    }
}
