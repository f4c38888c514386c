/*
 * A stand-in receiver for this project's tests and start, written for this project: a small Samsung TV
 * (SmartView / multiscreen service, API v2) on 127.0.0.1. It answers GET /api/v2/webapplication/ with the
 * state of its default media player, opens the WebSocket channel /api/v2/channels/samsung.default.media.player
 * with ms.channel.connect, answers ms.webapplication.start and .stop, and keeps the ms.channel.emit events
 * (playerControl: setVolume:N, mute, unMute). When started it plays: it GETs the stream URL it was given and
 * keeps reading it, but always from 127.0.0.1 (the URL's port and path), so it contacts no other address.
 */
package receivers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class SamsungTvReceiver extends HttpWebSocketServer {
    private static final String CHANNEL = "/api/v2/channels/samsung.default.media.player";

    public final String id = "uuid:" + UUID.randomUUID();
    public final String name;
    /** The URL ms.webapplication.start named, the request line and status of the stream GET, its bytes. */
    public volatile String playUrl;
    public volatile String streamRequest;
    public volatile String streamStatus;
    public final AtomicLong streamBytes = new AtomicLong();
    public final List<String> emitted = new CopyOnWriteArrayList<>();
    public volatile boolean running;
    public volatile int volume = 20;

    private final ObjectMapper json = new ObjectMapper();
    private volatile String appName = "";
    private volatile Socket stream;

    public SamsungTvReceiver(String name) throws IOException {
        this.name = name;
    }

    /** What the TV advertises in the TXT record of its _samsungmsf._tcp service. */
    public Map<String, String> txt() {
        Map<String, String> txt = new LinkedHashMap<>();
        txt.put("id", id);
        txt.put("ve", "2.0.25");
        txt.put("fn", name);
        txt.put("md", "STANDIN");
        txt.put("isSupport", "{\"DMP_available\":\"true\",\"remote_available\":\"true\"}");
        txt.put("se", "http://127.0.0.1:" + port() + "/api/v2/");
        return txt;
    }

    @Override
    protected boolean isWebSocketPath(String path) {
        return path.equals(CHANNEL);
    }

    @Override
    protected String onHttp(String method, String path, byte[] body) {
        if (!method.equals("GET") || !path.equals("/api/v2/webapplication/")) return null;
        return json.createObjectNode().put("appName", appName).put("media_player", true)
                .put("running", running).put("visible", running).toString();
    }

    @Override
    protected void onOpen(Peer peer) throws IOException {
        String clientId = UUID.randomUUID().toString();
        ObjectNode connect = json.createObjectNode().put("event", "ms.channel.connect");
        ObjectNode data = connect.putObject("data").put("id", clientId);
        data.putArray("clients").addObject().put("id", clientId).put("isHost", false)
                .put("connectTime", System.currentTimeMillis()).putObject("attributes");
        peer.send(connect.toString());
    }

    @Override
    protected void onText(Peer peer, String text) throws IOException {
        JsonNode message = json.readTree(text);
        String method = message.path("method").asText();
        JsonNode params = message.path("params");
        if (method.equals("ms.channel.emit")) {
            String data = params.path("data").isTextual() ? params.path("data").asText() : params.path("data").toString();
            emitted.add(params.path("event").asText() + " " + data);
            if (data.startsWith("setVolume:")) volume = Integer.parseInt(data.substring(10));
            return;
        }
        if (method.equals("ms.webapplication.start")) {
            appName = params.path("appName").asText();
            playUrl = params.path("url").asText();
            running = true;
            daemon(this::play);
        } else if (method.equals("ms.webapplication.stop")) {
            running = false;
            closeStream();
        } else {
            return;
        }
        peer.send(json.createObjectNode().put("id", message.path("id").asText()).put("result", true).toString());
    }

    /** Reads the stream from 127.0.0.1 at the port and path of the URL, until it ends or the TV stops. */
    private void play() {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), URI.create(playUrl).getPort())) {
            stream = socket;
            streamRequest = "GET " + URI.create(playUrl).getRawPath();
            socket.getOutputStream().write((streamRequest + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            StringBuilder status = new StringBuilder();
            for (int c; (c = in.read()) != '\n' && c >= 0; ) status.append((char) c);
            streamStatus = status.toString().trim();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; ) streamBytes.addAndGet(n);
        } catch (IOException e) {
            // stopped, or the sender closed the stream
        }
    }

    private void closeStream() throws IOException {
        Socket socket = stream;
        if (socket != null) socket.close();
    }

    @Override
    public void close() throws IOException {
        closeStream();
        super.close();
    }
}
