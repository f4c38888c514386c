package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.UPnPService;
import app.weltalor.util.CommonUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;

/**
 * Base class for discoveries which work with the UPnP registry.
 **/
public abstract class RegistryDiscovery extends Discovery {
    /**
     * Every method here does nothing while this is null.
     */
    public static volatile UpnpServiceHolder registryHolder;

    static {
        // Runs once when the class loads. BIND_AUTO_CREATE creates the UPnP service if it is not
        // running.
        ServiceConnectionHandler mConnection = new ServiceConnectionHandler(0);
        WeltaLorApplication.getAppContext().bindService(new Intent(WeltaLorApplication.getAppContext(), UPnPService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Pauses the current registry and disables the router when it is no longer needed.
     *
     * @param shutdown if true then the registry is also shut down.
     */
    public static void pauseRegistry(boolean shutdown) {
        if (registryHolder == null) return;
        // Locks are always taken holder first, then registry, in this class.
        synchronized (registryHolder) {
            DeviceRegistry registry = registryHolder.getRegistry();
            boolean paused;
            synchronized (registry) {
                paused = registry.maintainer == null;
            }
            // An already paused registry is neither shut down nor has its router disabled again.
            if (!paused) {
                CommonUtils.log(Log.DEBUG, "Pausing registry..", null);
                DeviceRegistry current = registryHolder.getRegistry();
                synchronized (current) {
                    // Re-read under the registry lock that guards the maintainer.
                    if (current.maintainer != null) {
                        DeviceRegistry.LOG.fine("Pausing registry maintenance");
                        // Pending executions run before maintenance is stopped.
                        current.runPendingExecutions(true);
                        RegistryMaintainer maintainer = current.maintainer;
                        Logger logger = RegistryMaintainer.LOG;
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Setting stopped status on thread");
                        }
                        maintainer.stopped = true;
                        // A null maintainer is what marks the registry as paused for every check
                        // in this class.
                        current.maintainer = null;
                    }
                }
                CommonUtils.log(Log.DEBUG, "Registry paused!", null);
                if (shutdown) {
                    CommonUtils.log(Log.DEBUG, "Shutting down registry..", null);
                    registryHolder.getRegistry().shutdown();
                    CommonUtils.log(Log.DEBUG, "Registry shutdown!", null);
                }
                // The router goes down on shutdown, or when no devices remain.
                if (shutdown || registryHolder.getRegistry().getDevices().isEmpty()) {
                    try {
                        CommonUtils.log(Log.DEBUG, "Disabling router..", null);
                        registryHolder.service.router.transport.disable();
                        CommonUtils.log(Log.DEBUG, "Router disabled!", null);
                    } catch (Exception ex) {
                        // One retry only. A second failure is logged and swallowed.
                        CommonUtils.log(Log.ERROR, "Exception while disabling router, trying again..", ex);
                        try {
                            registryHolder.service.router.transport.disable();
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
    public void refreshDevices() {
        super.refreshDevices();
        if (registryHolder == null) return;
        synchronized (registryHolder) {
            DeviceRegistry registry = registryHolder.getRegistry();
            Collection collection;
            synchronized (registry) {
                // The device list is read under the registry lock; the loop runs outside it.
                collection = Collections.unmodifiableCollection(registry.remoteDevices.getAll());
            }
            for (RemoteDevice device : (Collection<RemoteDevice>) collection) {
                if (isManaged(device) || (hasLocalEmbeddedDevice(device) && !isServedByOtherDiscovery(device))) {
                    DeviceRegistry current = registryHolder.getRegistry();
                    synchronized (current) {
                        current.remoteDevices.remove(device, false);
                    }
                }
            }
        }
    }

    @Override
    public void start() {
        if (registryHolder == null) return;
        synchronized (registryHolder) {
            try {
                // Up to 50 attempts with 100 ms between them, about 4.9 s of sleeping at most. A
                // failed or throwing attempt is logged and the rest of start still runs.
                for (int i = 1; i <= 50 && !registryHolder.service.router.transport.enabled; i++) {
                    try {
                        CommonUtils.log(Log.DEBUG, "Enabling router..", null);
                        registryHolder.service.router.transport.enable();
                        if (!registryHolder.service.router.transport.enabled) {
                            CommonUtils.log(Log.DEBUG, "Failed to enable router!", null);
                            if (i < 50) {
                                CommonUtils.log(Log.DEBUG, "Trying again after a catnap..", null);
                                Thread.sleep(100);
                            }
                        } else CommonUtils.log(Log.DEBUG, "Router enabled!", null);
                    } catch (Exception ex) {
                        CommonUtils.log(Log.ERROR, "Exception while enabling router!", ex);
                    }
                }
            } catch (StreamSendException ex) {
                CommonUtils.log(Log.ERROR, "Exception while enabling router!", ex);
            }
            DeviceRegistry registry = registryHolder.getRegistry();
            synchronized (registry) {
                registry.listeners.add(this);
            }
            boolean paused;
            synchronized (registry) {
                paused = registry.maintainer == null;
            }
            if (paused) registry.resume();
            String state;
            synchronized (registry) {
                state = registry.maintainer == null ? "paused" : "running";
            }
            CommonUtils.log(Log.DEBUG, "Registry is " + state, null);
            Collection collection;
            synchronized (registry) {
                collection = Collections.unmodifiableCollection(registry.remoteDevices.getAll());
            }
            // Devices already in the registry are reported through addDevice before the new search
            // goes out.
            for (RemoteDevice device : (Collection<RemoteDevice>) collection) {
                addDevice(device);
            }
            registryHolder.getControlPoint().search(createHeader());
        }
    }

    @Override
    public void stop(boolean wasRunning) {
        if (registryHolder == null) return;
        CommonUtils.log(Log.DEBUG, "Disabling " + getName() + "-discovery..", null);
        synchronized (registryHolder) {
            DeviceRegistry registry = registryHolder.getRegistry();
            synchronized (registry) {
                registry.listeners.remove(this);
            }
            if (registryHolder.getRegistry().getListeners().isEmpty()) {
                // pauseRegistry locks the holder again; Java monitors are reentrant, so this
                // nested call does not block.
                pauseRegistry(wasRunning);
            }
        }
        CommonUtils.log(Log.DEBUG, "Disabled " + getName() + "-discovery!", null);
    }

    public void onStopped() {
    }

    /**
     * Returns the header used to search for devices.
     */
    public abstract UpnpHeader createHeader();

    /**
     * Checks only direct embedded devices, not deeper levels.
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

    /**
     * True when another registered RegistryDiscovery manages the device itself.
     */
    public final boolean isServedByOtherDiscovery(RemoteDevice device) {
        for (Discovery discovery : (Collection<Discovery>) Discoveries.sinks.values()) {
            if ((discovery != this) && (discovery instanceof RegistryDiscovery)
                    && ((RegistryDiscovery) discovery).isManaged(device))
                return true;
        }
        return false;
    }

    /**
     * A managed device is reported directly. Otherwise its embedded devices are visited
     * recursively, but only if a direct child is managed and no other registry discovery manages
     * the parent.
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
     * Mirrors addDevice so that removal reports the same devices that were added.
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
