/*
 * Common base for sink discoveries. start creates a Wi-Fi multicast lock named after the
 * discovery, only once, then queues a toggle task on a single-thread executor, so queued work for
 * one discovery runs one task at a time in the order it was submitted.
 */
package app.weltalor.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.weltalor.WeltaLorApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DiscoveryToggleTask;

/**
 * Base class for Sink discovery
 */
public abstract class BaseDiscovery {
  public ExecutorService executor = Executors.newSingleThreadExecutor();

  public WifiManager.MulticastLock multicastLock = null;

  public abstract String getName();

  public void clearCaches() {
    new StringBuilder("Clearing caches for ").append(getName()).append("!");
  }

  public abstract Class getSinkClass();

  /**
   * Discoveries that find their sinks on the network start only with Wi-Fi; one without network
   * overrides this.
   */
  public boolean requiresWifi() {
    return true;
  }

  public void start(boolean clearCache, boolean shutdown) {

    // Guards lock creation so that concurrent start calls make only one lock.
    synchronized (this) {
      if (multicastLock == null) {
        WifiManager wifi = (WifiManager) WeltaLorApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
          multicastLock = wifi.createMulticastLock(getName());
          // Not reference counted, so a single release frees it however many acquires came before.
          multicastLock.setReferenceCounted(false);
        }
      }
    }
    executor.submit(new DiscoveryToggleTask(this, shutdown, clearCache));

  }

  public abstract void startDiscovery() throws InterruptedException;

  public abstract void stopDiscovery(boolean thorough);
}
