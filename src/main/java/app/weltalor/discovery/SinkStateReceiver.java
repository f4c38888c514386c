/*
 * Restarts sink discovery when the app broadcasts a screen, Wi-Fi or sink-specific change. All ten
 * discovery objects live in one static map keyed by name, which every receiver instance shares.
 * Each broadcast calls start either on all of them or, when the sink-prefix extra is present, on
 * the one that extra names. In every branch, the second argument to start is true exactly when
 * NetworkReceiver reports no connection.
 */
package app.weltalor.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.receivers.NetworkReceiver;

import java.util.HashMap;
import java.util.Map;

public class SinkStateReceiver extends BroadcastReceiver {
    final public static Map<String, BaseDiscovery> sinks = new HashMap<String, BaseDiscovery>() {
        {
            this.put("AirPlay", new AirPlayDiscovery());
            this.put("Dlna", new DlnaDiscovery());
            this.put("Chromecast", new ChromecastDiscovery());
            this.put("Roku", new RokuDiscovery());
            this.put("Sonos", new SonosDiscovery());
            this.put("AllPlay", new AllPlayDiscovery());
            this.put("FireTv", new FireTvDiscovery());
            this.put("Heos", new HeosDiscovery());
            this.put("Samsung", new SamsungDiscovery());
            this.put("FileStorage", new FileStorageDiscovery());
        }
    };

    /**
     * noop is negated before it reaches start, so callers pass the connected state. For example, a
     * screen change while connected calls start(false, false) on every discovery.
     */
    public final void updateSinks(boolean serialized, boolean noop) {
        for (BaseDiscovery sink : sinks.values()) {
            sink.start(serialized, !noop);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("app.weltalor.BROADCAST_ACTION_SCREEN_STATE_CHANGED")) {
            updateSinks(false, NetworkReceiver.isNetworkConnected());
        } else if (intent.getAction().equals("app.weltalor.BROADCAST_ACTION_WIFI_STATE_CHANGED")) {
            updateSinks(!NetworkReceiver.isNetworkConnected(), NetworkReceiver.isNetworkConnected());
        } else if (!intent.hasExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX")) {
            updateSinks(true, NetworkReceiver.isNetworkConnected());
        } else {
            // only the discovery named by the extra is updated
            String key = intent.getStringExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX");
            // The extra must be one of the map's keys, such as "Samsung". get returns null for any
            // other value.
            sinks.get(key).start(false, !NetworkReceiver.isNetworkConnected());
        }
    }
}
