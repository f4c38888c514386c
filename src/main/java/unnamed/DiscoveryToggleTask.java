/*
 * Restarts one discovery. It releases the discovery's multicast lock, refreshes sinks of its
 * class, stops it, clears its caches if asked or if the discovery is disabled, then starts it
 * again when conditions allow. Restart needs the "enable"+name preference (default true), a
 * connected network or a discovery that doesn't need Wi-Fi, and either the screen on or cached
 * quick-connect entries. Exceptions from stop and start are logged and swallowed, so a failing
 * stop still lets the cache and restart steps run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Map;
import java.util.Set;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.BaseDiscovery;
import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

public final class DiscoveryToggleTask implements Runnable {
    public final BaseDiscovery discovery;
    /**
     * Passed straight to stopDiscovery; clearCache forces clearCaches even while the discovery
     * stays enabled.
     */
    public final boolean shutdown;
    public final boolean clearCache;

    public DiscoveryToggleTask(BaseDiscovery discovery, boolean shutdown, boolean clearCache) {
        this.discovery = discovery;
        this.shutdown = shutdown;
        this.clearCache = clearCache;
    }

    @Override
    public final void run() {
        BaseDiscovery discovery = this.discovery;
        WifiManager.MulticastLock lock = discovery.multicastLock;
        // Only a lock that is currently held is released; it is acquired again just before
        // startDiscovery.
        if (lock != null && lock.isHeld()) {
            discovery.multicastLock.release();
        }
        SinkManager.refreshSinksOfType(discovery.getSinkClass());
        try {
            discovery.stopDiscovery(this.shutdown);
        } catch (Throwable t) {
            CommonUtils.log(Log.ERROR, "Failed to stop " + discovery.getName() + "-discovery due to exception!", t);
        }
        // A disabled discovery always loses its caches, because it won't be restarted below.
        if (this.clearCache || !WeltaLorApplication.preferences.getBoolean("enable".concat(discovery.getName()), true)) {
            discovery.clearCaches();
        }
        SharedPreferences prefs = WeltaLorApplication.preferences;
        boolean autoConnect = prefs.getBoolean("extendedAutoConnect", false);
        boolean hasCachedConnections = false;
        // Cached quick-connect entries count only with extended auto-connect on and at least one
        // sink already connected.
        if (autoConnect) {
            if (SinkManager.hasSinkInState(ConnectionState.CONNECTED)) {
                int i = StreamControlBroadcastReceiver.initialState;
                Context ctx = WeltaLorApplication.getAppContext();
                SharedPreferences sp = ctx.getSharedPreferences("StreamControlBroadcastReceiverQuickConnectSinks", 0);
                Map allPrefs = sp.getAll();
                Set keys = allPrefs.keySet();
                // More than one stored quick-connect key is needed; with one or none this stays
                // false.
                if (keys.size() > 1) {
                    hasCachedConnections = true;
                }
            }
        }
        if (WeltaLorApplication.preferences.getBoolean("enable".concat(discovery.getName()), true)) {
            if (NetworkReceiver.isNetworkConnected() || !discovery.requiresWifi()) {
                // With the screen off, discovery restarts only if hasCachedConnections was set
                // above.
                if (ScreenStateReceiver.screenOn || hasCachedConnections) {
                    WifiManager.MulticastLock lock2 = discovery.multicastLock;
                    // With no lock object the discovery starts without one.
                    if (lock2 != null) {
                        lock2.acquire();
                    }
                    try {
                        discovery.startDiscovery();
                    } catch (Throwable t) {
                        CommonUtils.log(Log.ERROR, "Failed to start " + discovery.getName() + "-discovery due to exception!", t);
                        CommonUtils.logException(t);
                    }
                }
            }
        }
    }
}
