/*
 * Subclasses choose their devices through isManaged and receive them through deviceAdded and
 * deviceRemoved, while this class manages the shared registry. startDiscovery enables the router,
 * attaches registryListener, resumes the registry, reports devices already known and sends a
 * search built by createHeader. stopDiscovery detaches the listener and pauses the registry once
 * no listeners remain. A device that is not managed but has managed embedded devices is walked
 * into, unless another registry discovery manages it. All registry work is serialized on the
 * static registryHolder, and the registry methods return at once while it is null.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.BaseDiscovery;
import app.weltalor.services.UPnPService;
import app.weltalor.util.CommonUtils;

import java.util.Collection;

import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryListener;
import org.jupnp.transport.RouterException;

/**
 * Base class for discoveries which work with the UPnP registry.
 **/
public abstract class RegistryDiscovery extends BaseDiscovery {
    /**
     * Shared by every subclass and used as their common lock.
     */
    public static volatile UpnpService registryHolder;

    /**
     * Hands the registry's device events to addDevice and removeDevice, and its shutdown to
     * onStopped.
     */
    public final RegistryListener registryListener = new DefaultRegistryListener() {
        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            addDevice(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            removeDevice(device);
        }

        @Override
        public void afterShutdown() {
            onStopped();
        }
    };

    static {
        // Runs once when the class loads, binding UPnPService with BIND_AUTO_CREATE, which starts
        // the service if it is not already running.
        ServiceConnectionHandler mConnection = new ServiceConnectionHandler(0);
        WeltaLorApplication.getAppContext().bindService(new Intent(WeltaLorApplication.getAppContext(), UPnPService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Pauses the current registry and disables the router when it is no longer needed.
     *
     * @param shutdown if true then the registry is also shut down.
     */
    public static void pauseRegistry(boolean shutdown) {
        // Checked first because synchronizing on null would throw NullPointerException.
        if (registryHolder == null) return;
        synchronized (registryHolder) {
            Registry registry = registryHolder.getRegistry();
            // An already paused registry is left alone, router included.
            if (!registry.isPaused()) {
                CommonUtils.log(Log.DEBUG, "Pausing registry..", null);
                registry.pause();
                CommonUtils.log(Log.DEBUG, "Registry paused!", null);
                if (shutdown) {
                    CommonUtils.log(Log.DEBUG, "Shutting down registry..", null);
                    registryHolder.getRegistry().shutdown();
                    CommonUtils.log(Log.DEBUG, "Registry shutdown!", null);
                }
                // The router stays enabled while a paused registry still holds devices, unless
                // shutting down.
                if (shutdown || registryHolder.getRegistry().getDevices().isEmpty()) {
                    try {
                        CommonUtils.log(Log.DEBUG, "Disabling router..", null);
                        registryHolder.get().getRouter().disable();
                        CommonUtils.log(Log.DEBUG, "Router disabled!", null);
                    } catch (Exception ex) {
                        CommonUtils.log(Log.ERROR, "Exception while disabling router, trying again..", ex);
                        try {
                            registryHolder.get().getRouter().disable();
                            CommonUtils.log(Log.DEBUG, "Router disabled!", null);
                        } catch (Exception ex2) {
                            CommonUtils.log(Log.ERROR, "Exception while disabling router!", ex2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void clearCaches() {
        super.clearCaches();
        if (registryHolder == null) return;
        synchronized (registryHolder) {
            Registry registry = registryHolder.getRegistry();
            // The registry hands out a copy of its device list, so removing while looping is safe.
            for (RemoteDevice device : registry.getRemoteDevices()) {
                // Removes devices this discovery manages, and also parents of managed embedded
                // devices unless another registry discovery manages the parent.
                if (isManaged(device) || (hasLocalEmbeddedDevice(device) && !isServedByOtherDiscovery(device))) {
                    registry.removeDevice(device);
                }
            }
        }
    }

    @Override
    public void startDiscovery() {
        if (registryHolder == null) return;
        synchronized (registryHolder) {
            try {
                // At most 50 attempts, rechecking isEnabled before each one. Sleeps come only
                // between failed attempts, so 49 sleeps of 100 ms bound the wait to about 4.9 s
                // plus the enable calls.
                for (int i = 1; i <= 50 && !registryHolder.get().getRouter().isEnabled(); i++) {
                    try {
                        CommonUtils.log(Log.DEBUG, "Enabling router..", null);
                        registryHolder.get().getRouter().enable();
                        if (!registryHolder.get().getRouter().isEnabled()) {
                            CommonUtils.log(Log.DEBUG, "Failed to enable router!", null);
                            if (i < 50) {
                                CommonUtils.log(Log.DEBUG, "Trying again after a catnap..", null);
                                Thread.sleep(100);
                            }
                        } else CommonUtils.log(Log.DEBUG, "Router enabled!", null);
                    } catch (Exception ex) {
                        // An exception, including an interrupted sleep, ends only this attempt;
                        // the loop moves on.
                        CommonUtils.log(Log.ERROR, "Exception while enabling router!", ex);
                    }
                }
            } catch (RouterException ex) {
                CommonUtils.log(Log.ERROR, "Exception while enabling router!", ex);
            }
            Registry registry = registryHolder.getRegistry();
            registry.addListener(registryListener);
            if (registry.isPaused()) registry.resume();
            CommonUtils.log(Log.DEBUG, "Registry is " + (registry.isPaused() ? "paused" : "running"), null);
            // The listener only reports later additions, so devices already in the registry are
            // passed to addDevice here.
            for (RemoteDevice device : registry.getRemoteDevices()) {
                addDevice(device);
            }
            // The search is sent after the listener is in place, so responses reach addDevice.
            registryHolder.getControlPoint().search(createHeader());
        }
    }

    @Override
    public void stopDiscovery(boolean shutdown) {
        if (registryHolder == null) return;
        CommonUtils.log(Log.DEBUG, "Disabling " + getName() + "-discovery..", null);
        synchronized (registryHolder) {
            Registry registry = registryHolder.getRegistry();
            registry.removeListener(registryListener);
            // Other discoveries that are still listening keep the registry running.
            if (registry.getListeners().isEmpty()) {
                pauseRegistry(shutdown);
            }
        }
        CommonUtils.log(Log.DEBUG, "Disabled " + getName() + "-discovery!", null);
    }

    /**
     * Hook called from registryListener after the registry shuts down; it does nothing by default.
     */
    public void onStopped() {
    }

    /**
     * Returns the header used to search for devices.
     */
    public abstract UpnpHeader createHeader();

    /**
     * Looks one level down only; deeper embedded devices are not checked.
     */
    public final boolean hasLocalEmbeddedDevice(RemoteDevice device) {
        if (device.hasEmbeddedDevices()) {
            for (Device dev : ((Device) device).getEmbeddedDevices()) {
                if (isManaged(dev))
                    return true;
            }
        }
        return false;
    }

    public final boolean isServedByOtherDiscovery(RemoteDevice device) {
        // Scans every discovery in SinkBroadcastReceiver.sinks, skipping this one and any that are
        // not registry discoveries.
        for (BaseDiscovery discovery : (Collection<BaseDiscovery>) SinkBroadcastReceiver.sinks.values()) {
            if ((discovery != this) && (discovery instanceof RegistryDiscovery)
                    && ((RegistryDiscovery) discovery).isManaged(device))
                return true;
        }
        return false;
    }

    /**
     * The embedded branch is entered only when at least one direct embedded device is managed.
     * Each embedded device then goes through the same test, so managed ones reach deviceAdded and
     * unmanaged ones are searched the same way.
     */
    public final void addDevice(RemoteDevice device) {
        if (isManaged(device)) {
            deviceAdded(device);
        } else {
            if (hasLocalEmbeddedDevice(device)
                    && !isServedByOtherDiscovery(device)) {
                for (RemoteDevice embeddedDevice : device
                        .getEmbeddedDevices()) {
                    addDevice(embeddedDevice);
                }
            }
        }
    }

    /**
     * Mirrors addDevice, so removal follows the same rules as adding.
     */
    public final void removeDevice(RemoteDevice device) {
        if (isManaged(device)) {
            deviceRemoved(device);
        } else {
            if (hasLocalEmbeddedDevice(device)
                    && !isServedByOtherDiscovery(device)) {
                for (RemoteDevice embeddedDevice : device
                        .getEmbeddedDevices()) {
                    removeDevice(embeddedDevice);
                }
            }
        }
    }

    public abstract boolean isManaged(Device device);

    public abstract void deviceAdded(RemoteDevice device);

    public abstract void deviceRemoved(RemoteDevice device);
}
