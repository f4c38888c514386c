/*
 * Base for UPnP discoveries that share one static service handle, set and cleared by a connection
 * that is bound when the class loads. startDiscovery enables the router, registers this as a
 * registry listener, replays known remote devices and sends a search built by createListener.
 * stopDiscovery unregisters and shuts UPnP down once no listener remains. A device reaches
 * addDevice or removeDevice directly when supported, or through its embedded children when only a
 * child is supported and no other UPnP discovery supports the parent.
 */
package app.weltalor.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.UPnPService;

import org.jupnp.model.message.header.UpnpHeader;

/**
 * Base class for UPnP discovery
 */
public abstract class UPnPDiscovery extends BaseDiscovery implements org.jupnp.registry.RegistryListener {


  //used during discovery
  public static volatile i.e.a.f.b_2 upnpService;

  public abstract boolean isSupported(org.jupnp.model.meta.Device device);

  public abstract void removeDevice(org.jupnp.model.meta.Device device);

  public abstract void addDevice(org.jupnp.model.meta.Device device);

  public abstract UpnpHeader createListener();


  public static ServiceConnection serviceConnection = new ServiceConnection() {

    public final void restartDiscovery() {
      Intent i = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
      i.putExtra("Dlna", true);
      i.putExtra("Roku", true);
      i.putExtra("Sonos", true);
      i.putExtra("Heos", true);
      WeltaLorApplication.getAppContext().sendBroadcast(i);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serv) {
      // A direct cast of the binder only works when the service runs in this process and its
      // onBind returns this type.
      upnpService = (i.e.a.f.b_2) serv;
      // Connect and disconnect both send the restart broadcast, with true extras named Dlna, Roku,
      // Sonos and Heos.
      restartDiscovery();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      upnpService = null;
      restartDiscovery();
    }
  };

  static {
    // Runs once per process, the first time this class loads; BIND_AUTO_CREATE creates the service
    // if it is not running. The application context must already exist.
    WeltaLorApplication.getAppContext().bindService(new Intent(WeltaLorApplication.getAppContext(), UPnPService.class), serviceConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry controlPoint, org.jupnp.model.meta.RemoteDevice device) {

  }

  @Override
  public void beforeShutdown(org.jupnp.registry.Registry controlPoint) {

  }

  @Override
  public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry controlPoint, org.jupnp.model.meta.RemoteDevice device, Exception ex) {

  }

  @Override
  public void localDeviceAdded(org.jupnp.registry.Registry controlPoint, org.jupnp.model.meta.LocalDevice service) {

  }

  @Override
  public void remoteDeviceUpdated(org.jupnp.registry.Registry controlPoint, org.jupnp.model.meta.RemoteDevice device) {

  }

  @Override
  public void localDeviceRemoved(org.jupnp.registry.Registry controlPoint, org.jupnp.model.meta.LocalDevice service) {

  }

  @Override
  public void afterShutdown() {

  }

  @Override
  public void clearCaches() {
    super.clearCaches();
    if (upnpService != null) {
      synchronized (upnpService) {
        // Removes the same devices that remoteDeviceAdded accepts: supported ones, and parents
        // with a supported child that no other UPnP discovery supports.
        for (org.jupnp.model.meta.RemoteDevice device : upnpService.c().getRemoteDevices()) {
          if (isSupported(device) || (hasSupportedChild(device) && !isHandledByOther(device))) {
            upnpService.c().removeDevice(device);
          }
        }
      }
    }
  }

  @Override
  public void remoteDeviceAdded(final org.jupnp.registry.Registry controlPoint, final org.jupnp.model.meta.RemoteDevice device) {
    // A supported device is taken whole and its children are not visited; otherwise each child
    // goes through this same test, one nesting level per call.
    if (isSupported(device)) {
      addDevice(device);
    } else if (hasSupportedChild(device) && !isHandledByOther(device)) {
      for (org.jupnp.model.meta.RemoteDevice child : device.getEmbeddedDevices()) {
        remoteDeviceAdded(controlPoint, child);
      }
    }
  }

  @Override
  public void remoteDeviceRemoved(org.jupnp.registry.Registry controlPoint, org.jupnp.model.meta.RemoteDevice device) {
    // Mirrors remoteDeviceAdded, so removal reaches the same devices that addition did.
    if (isSupported(device)) {
      removeDevice(device);
    } else if (hasSupportedChild(device) && !isHandledByOther(device)) {
      for (org.jupnp.model.meta.RemoteDevice child : device.getEmbeddedDevices()) {
        remoteDeviceRemoved(controlPoint, child);
      }
    }
  }

  /**
   * True only when hasEmbeddedDevices() holds and at least one direct child is supported. Deeper descendants are
   * not checked.
   */
  public final boolean hasSupportedChild(org.jupnp.model.meta.Device device) {
    final boolean hasChild;
    if (device.hasEmbeddedDevices()) {
      boolean hasSupported = false;
      // Callers in this class pass RemoteDevice instances, and this cast relies on that.
      for (org.jupnp.model.meta.RemoteDevice m : ((org.jupnp.model.meta.RemoteDevice) device).getEmbeddedDevices()) {
        if (isSupported(m)) {
          hasSupported = true;
          break;
        }
      }
      hasChild = hasSupported;
    } else {
      hasChild = false;
    }
    return hasChild;
  }

  public final boolean isHandledByOther(org.jupnp.model.meta.Device device) {
    // True when another UPnP discovery supports the parent itself; that discovery then takes the
    // parent, and this one leaves its children alone.
    for (BaseDiscovery discovery : SinkStateReceiver.sinks.values()) {
      if (discovery != this && discovery instanceof UPnPDiscovery && ((UPnPDiscovery) discovery).isSupported(device)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void startDiscovery() {
    if (upnpService != null) {
      synchronized (upnpService) {
        int retry = 0;

        // At most 50 attempts, sleeping 100 ms after each failure except the last: 49 sleeps,
        // about 4.9 seconds. A RouterException ends the loop at once.
        while (true) {
          try {
            if (upnpService.get().getRouter().isEnabled() || retry >= 50) {
              break;
            }
          } catch (org.jupnp.transport.RouterException e) {
            // A RouterException from isEnabled ends the retries, and discovery goes on with the
            // router as it is.
            break;
          }
          try {

            retry++;
            upnpService.get().getRouter().enable();
            if (!upnpService.get().getRouter().isEnabled() && retry < 50) {
              Thread.sleep(100);
            }

          } catch (Exception ex) {
            /* ignore */
          }
        }

        org.jupnp.registry.Registry c = upnpService.c();
        // Registered before the replay below, so devices added in the meantime still arrive
        // through the callback.
        c.addListener(this);
        if (c.isPaused()) {
          // A paused registry, such as one left by shutdownUpnp, is resumed here so callbacks flow
          // again.
          c.resume();
        }
        c.isPaused();

        // Replays the devices the registry already holds, so a restart picks up sinks found
        // earlier.
        for (org.jupnp.model.meta.RemoteDevice m : c.getRemoteDevices()) {
          remoteDeviceAdded(c, m);
        }

        org.jupnp.controlpoint.ControlPoint us = upnpService.a();

        // Sends a search with the header from the subclass; devices that answer enter the registry
        // and reach remoteDeviceAdded.
        UpnpHeader s = createListener();
        ((org.jupnp.controlpoint.ControlPointImpl) us).search(s);
      }
    }
  }

  @Override
  public void stopDiscovery(boolean thorough) {
    if (upnpService != null) {
      new StringBuilder("Disabling ").append(getName()).append("-discovery..");
      synchronized (upnpService) {
        final org.jupnp.registry.Registry controlPoint = upnpService.c();

        // Removed first, so this discovery gets no further callbacks even while other listeners
        // keep UPnP running.
        controlPoint.removeListener(this);
        // Shutdown happens only when getListeners() is empty after removeListener(this).
        if (controlPoint.getListeners().size() == 0) {

          shutdownUpnp(thorough);
        }
      }
      new StringBuilder("Disabled ").append(getName()).append("-discovery!");
    }
  }

  /**
   * With thorough set, both shutdown() and disable() run; otherwise disable() runs only when getLocalDevices() is empty. disable()
   * is tried twice, and a second failure is ignored.
   */
  public static void shutdownUpnp(boolean thorough) {
    if (upnpService != null) {
      synchronized (upnpService) {
        // Only an unpaused registry is shut down, so calls after the first do nothing until
        // startDiscovery resumes it.
        if (!upnpService.c().isPaused()) {
          upnpService.c().pause();
          if (thorough) {
            upnpService.c().shutdown();
          }
          if (thorough || upnpService.c().getLocalDevices().size() == 0) {
            try {
              upnpService.get().getRouter().disable();
            } catch (Exception ex) {
              try {
                upnpService.get().getRouter().disable();
              } catch (Exception ex2) {
                /* ignore */
              }
            }
          }
        }
      }
    }
  }
}
