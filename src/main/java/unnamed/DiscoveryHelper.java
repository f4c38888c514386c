package unnamed;

import android.util.Log;

import app.weltalor.discovery.BaseDiscovery;
import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Finds AriaCast receivers: a UDP broadcast of DISCOVER_AUDIOCAST to port 12888 (BackgroundTask
 * 0), answered by each receiver with its name and port.
 */
public final class DiscoveryHelper extends BaseDiscovery {

    @Override
    public final String getName() {
        return "AriaCast";
    }

    @Override
    public final Class getSinkClass() {
        return AriaCastSink.class;
    }

    @Override
    public final void startDiscovery() {
        new Thread(new BackgroundTask(this), "AriaCast-discovery").start();
    }

    @Override
    public final void stopDiscovery(boolean thorough) {
        // The probe ends by itself after its 2 s answer window; nothing stays open.
    }

    /**
     * The broadcast address of every interface that is up and not loopback; the system property
     * discovery.broadcast.address puts one address of this machine in their place (the tests: 127.0.0.1).
     */
    public static ArrayList<InetAddress> getBroadcastAddresses() {
        ArrayList<InetAddress> addresses = new ArrayList<>();
        try {
            if (System.getProperty("discovery.broadcast.address") != null) {
                addresses.add(InetAddress.getByName(System.getProperty("discovery.broadcast.address")));
                return addresses;
            }
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    if (address.getBroadcast() != null) {
                        addresses.add(address.getBroadcast());
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.log(Log.DEBUG, "Failed to list broadcast addresses for AriaCast", e);
        }
        return addresses;
    }

    /**
     * An answer is JSON with the receiver's server_name and port; a plain-text answer is taken as the
     * name, with the default port. The sink is keyed by the sender's address and that port.
     */
    public static void handleResponse(DatagramPacket response) {
        String text = new String(response.getData(), response.getOffset(), response.getLength(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || text.equals("DISCOVER_AUDIOCAST")) return;
        String host = response.getAddress().getHostAddress();
        String name = text;
        int port = 12889;
        if (text.startsWith("{")) {
            try {
                JSONObject answer = new JSONObject(text);
                name = answer.optString("server_name", host);
                port = answer.optInt("port", port);
            } catch (Exception e) {
                CommonUtils.log(Log.WARN, "Ignoring invalid AriaCast discovery answer from " + host, e);
                return;
            }
        }
        AriaCastSink sink = new AriaCastSink(AriaCastSink.appendPort(port, host));
        sink.defaultAlias = name;
        SinkManager.addOrUpdateSink(sink).defaultAlias = name;
    }
}
