/*
 * Starts discovery for a fixed table of sink types when a broadcast arrives. The static block
 * fills the table once, keyed by sink name, and every entry is used as a BaseDiscovery. Depending
 * on the action, onReceive restarts all entries or just one, based on network connectivity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.weltalor.discovery.BaseDiscovery;
import app.weltalor.discovery.SamsungDiscovery;

import java.util.Collection;
import java.util.HashMap;

public final class SinkBroadcastReceiver extends BroadcastReceiver {
    /**
     * The map is filled only in the static block; its keys are the only values the sink-prefix
     * extra can name.
     */
    public static final HashMap sinks;

    static {
        sinks = new HashMap();
        sinks.put("AirPlay", new AirPlayDiscovery());
        sinks.put("AriaCast", new DiscoveryHelper());
        sinks.put("Dlna", new DlnaProtocol());
        sinks.put("Chromecast", new CastSink(0));
        sinks.put("Sonos", new SonosDeviceHandler());
        sinks.put("FireTv", new CastSink(1));
        sinks.put("Heos", new HeosDiscoveryHandler());
        SamsungDiscovery samsungDiscovery = new SamsungDiscovery();
        samsungDiscovery.discovery = null;
        sinks.put("Samsung", samsungDiscovery);
        sinks.put("FileStorage", new FileStorageSinkInfo());
        sinks.put("Http", new HttpSinkInfo());
    }

    /**
     * The second argument passed to start is the negated connection state: if connected is false,
     * each discovery starts with true.
     */
    public static void updateSinks(boolean clearCache, boolean networkConnected) {
        for (BaseDiscovery discovery : (Collection<BaseDiscovery>) sinks.values()) {
            discovery.start(clearCache, !networkConnected);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Screen-state changes keep cached results and restart every sink.
        if (intent.getAction().equals("app.weltalor.BROADCAST_ACTION_SCREEN_STATE_CHANGED")) {
            updateSinks(false, NetworkReceiver.isNetworkConnected());
        } else if (intent.getAction().equals("app.weltalor.BROADCAST_ACTION_WIFI_STATE_CHANGED")) {
            // On a Wi-Fi state change while disconnected, the call is start(true, true): the cache
            // is cleared and the flag reports no network.
            updateSinks(!NetworkReceiver.isNetworkConnected(), NetworkReceiver.isNetworkConnected());
        } else if (!intent.hasExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX")) {
            // A broadcast without a sink name restarts all sinks and clears their caches.
            updateSinks(true, NetworkReceiver.isNetworkConnected());
        } else {
            ((BaseDiscovery) sinks.get(intent.getStringExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX"))).start(false, !NetworkReceiver.isNetworkConnected());
        }
    }
}
