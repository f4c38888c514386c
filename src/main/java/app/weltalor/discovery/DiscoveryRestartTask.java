/*
 * Restarts one discovery: releases its multicast lock, refreshes sinks of its class through
 * SinkManager and stops it. It clears its caches when asked to or when its preference disables it.
 * It starts again, holding the lock, only when it is enabled, a network is connected or it is the
 * file storage discovery, and the screen is on or quick connect applies.
 */
package app.weltalor.discovery;

import android.net.wifi.WifiManager;

import app.weltalor.WeltaLorApplication;
import app.receivers.NetworkReceiver;
import unnamed.ScreenStateReceiver;
import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.sink.base.Sink;
import app.weltalor.sinks.SinkManager;

public final class DiscoveryRestartTask implements Runnable {

  public final boolean shutdown;
  public final BaseDiscovery discovery;
  public final boolean clearCache;

  public DiscoveryRestartTask(BaseDiscovery discovery, boolean shutdown, boolean clearCache) {
    this.discovery = discovery;
    this.shutdown = shutdown;
    this.clearCache = clearCache;
  }

  @Override
  public final void run() {
  
    BaseDiscovery discovery = this.discovery;
    boolean shutdown = this.shutdown;
    boolean clearCache = this.clearCache;
  
    // Stop discovery
    WifiManager.MulticastLock ml = discovery.multicastLock;
    if (ml != null && ml.isHeld()) {
      discovery.multicastLock.release();
    }
    SinkManager.refreshSinksOfType(discovery.getSinkClass());
    try {
      // A failing stop is swallowed so that cache clearing and the restart still run.
      discovery.stopDiscovery(shutdown);
    } catch (Throwable t) {
      new StringBuilder("Failed to stop ").append(discovery.getName()).append("-discovery due to exception!");
    }
    // Clear caches, if needed
    if (clearCache || !WeltaLorApplication.preferences.getBoolean("enable" + discovery.getName(), true)) {
      discovery.clearCaches();
    }
    // Start discovery, if needed
    final boolean quickConnectEnabled = WeltaLorApplication.preferences.getBoolean("extendedAutoConnect", false)
        && SinkManager.hasSinkInState(Sink.State.CONNECTED) && StreamControlBroadcastReceiver.quickConnectPrefs.getAll().keySet().size() > 1;
    if (WeltaLorApplication.preferences.getBoolean("enable" + discovery.getName(), true)
        && (NetworkReceiver.isNetworkConnected() || (discovery instanceof FileStorageDiscovery))
        && (ScreenStateReceiver.screenOn || quickConnectEnabled)) {
      WifiManager.MulticastLock lock2 = discovery.multicastLock;
      if (lock2 != null) {
        // Held while discovery runs; the next run of this task releases it first.
        lock2.acquire();
      }
      try {
        discovery.startDiscovery();
      } catch (Throwable t) {
        new StringBuilder("Failed to start ").append(discovery.getName()).append("-discovery due to exception!");

      }
    }
  }
}
