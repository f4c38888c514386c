package app.weltalor.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.UPnPService;

import i.e.a.i.r.n.f0;

/**
 * Base class for UPnP discovery
 */
public abstract class UPnPDiscovery extends BaseDiscovery implements i.e.a.k.j_2 {


  //used during discovery
  public static volatile i.e.a.f.b_2 upnpService;

  public abstract boolean isSupported(i.e.a.i.s.c_2 device);

  public abstract void removeDevice(i.e.a.i.s.c_2 device);

  public abstract void addDevice(i.e.a.i.s.c_2 device);

  public abstract f0 createListener();


  /**
   * Binding or losing the UPnP service broadcasts a restart for every UPnP-based discovery,
   * because they all go through upnpService.
   */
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
      upnpService = (i.e.a.f.b_2) serv;
      restartDiscovery();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      upnpService = null;
      restartDiscovery();
    }
  };

  static {
    // Bound once, when the class first loads. upnpService stays null until the connection arrives,
    // and start, stop and clearCaches do nothing until then.
    WeltaLorApplication.getAppContext().bindService(new Intent(WeltaLorApplication.getAppContext(), UPnPService.class), serviceConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void a(i.e.a.k.f_2 controlPoint, i.e.a.i.s.l device) {

  }

  @Override
  public void b(i.e.a.k.f_2 controlPoint) {

  }

  @Override
  public void c(i.e.a.k.f_2 controlPoint, i.e.a.i.s.l device, Exception ex) {

  }

  @Override
  public void d(i.e.a.k.f_2 controlPoint, i.e.a.i.s.g_2 service) {

  }

  @Override
  public void e(i.e.a.k.f_2 controlPoint, i.e.a.i.s.l device) {

  }

  @Override
  public void f(i.e.a.k.f_2 controlPoint, i.e.a.i.s.g_2 service) {

  }

  @Override
  public void g() {

  }

  @Override
  public void clearCaches() {
    super.clearCaches();
    if (upnpService != null) {
      synchronized (upnpService) {
        for (i.e.a.i.s.l device : upnpService.c().q()) {
          // A device is removed when this discovery supports it, or when it has a supported child
          // and no other UPnP discovery supports the device itself.
          if (isSupported(device) || (hasSupportedChild(device) && !isHandledByOther(device))) {
            upnpService.c().B(device);
          }
        }
      }
    }
  }

  @Override
  public void h(final i.e.a.k.f_2 controlPoint, final i.e.a.i.s.l device) {
    // An unsupported device is walked recursively only when a direct child is supported and no
    // other discovery supports the device.
    if (isSupported(device)) {
      addDevice(device);
    } else if (hasSupportedChild(device) && !isHandledByOther(device)) {
      for (i.e.a.i.s.l child : device.k()) {
        h(controlPoint, child);
      }
    }
  }

  @Override
  public void i(i.e.a.k.f_2 controlPoint, i.e.a.i.s.l device) {
    if (isSupported(device)) {
      removeDevice(device);
    } else if (hasSupportedChild(device) && !isHandledByOther(device)) {
      for (i.e.a.i.s.l child : device.k()) {
        i(controlPoint, child);
      }
    }
  }

  /**
   * True only when n() holds and at least one direct child is supported. Deeper descendants are
   * not checked.
   */
  public final boolean hasSupportedChild(i.e.a.i.s.c_2 device) {
    final boolean hasChild;
    if (device.n()) {
      boolean hasSupported = false;
      for (i.e.a.i.s.l m : ((i.e.a.i.s.l) device).k()) {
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

  public final boolean isHandledByOther(i.e.a.i.s.c_2 device) {
    // Only other UPnP discoveries count; this instance is skipped.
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
        // about 4.9 seconds. An i.e.a.m.b_2 ends the loop at once.
        while (true) {
          try {
            if (upnpService.get().d().isEnabled() || retry >= 50) {
              break;
            }
          } catch (i.e.a.m.b_2 e) {
            break;
          }
          try {

            retry++;
            upnpService.get().d().e();
            if (!upnpService.get().d().isEnabled() && retry < 50) {
              Thread.sleep(100);
            }

          } catch (Exception ex) {
            /* ignore */
          }
        }

        i.e.a.k.f_2 c = upnpService.c();
        c.i(this);
        if (c.c()) {
          c.b();
        }
        c.c();

        for (i.e.a.i.s.l m : c.q()) {
          i(c, m);
        }

        i.e.a.h.b_2 us = upnpService.a();

        f0 s = createListener();
        ((i.e.a.h.c_2) us).c(s);
      }
    }
  }

  @Override
  public void stopDiscovery(boolean thorough) {
    if (upnpService != null) {
      new StringBuilder("Disabling ").append(getName()).append("-discovery..");
      synchronized (upnpService) {
        final i.e.a.k.f_2 controlPoint = upnpService.c();

        controlPoint.j(this);
        // Shutdown happens only when c.A() is empty after j(this).
        if (controlPoint.A().size() == 0) {

          shutdownUpnp(thorough);
        }
      }
      new StringBuilder("Disabled ").append(getName()).append("-discovery!");
    }
  }

  /**
   * With thorough set, both shutdown() and g() run; otherwise g() runs only when F() is empty. g()
   * is tried twice, and a second failure is ignored.
   */
  public static void shutdownUpnp(boolean thorough) {
    if (upnpService != null) {
      synchronized (upnpService) {
        if (!upnpService.c().c()) {
          upnpService.c().x();
          if (thorough) {
            upnpService.c().shutdown();
          }
          if (thorough || upnpService.c().F().size() == 0) {
            try {
              upnpService.get().d().g();
            } catch (Exception ex) {
              try {
                upnpService.get().d().g();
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
