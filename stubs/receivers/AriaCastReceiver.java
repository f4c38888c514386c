/*
 * A stand-in receiver for this project's tests and start, written for this project: a small AriaCast receiver
 * on 127.0.0.1. On UDP it answers the probe DISCOVER_AUDIOCAST with its name and streaming port. On its TCP
 * streaming port it takes the WebSocket /audio (answers READY, keeps each binary PCM frame), the WebSocket
 * /control (answers volume requests and commands) and HTTP POST /metadata. It plays nothing.
 */
package receivers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AriaCastReceiver extends HttpWebSocketServer {
    public final String name;
    /** Binary frames received on /audio, text messages received on /control, bodies of POST /metadata. */
    public final List<byte[]> audioFrames = new CopyOnWriteArrayList<>();
    public final List<String> controlMessages = new CopyOnWriteArrayList<>();
    public final List<JsonNode> metadata = new CopyOnWriteArrayList<>();
    public volatile int volume = 80;

    private final ObjectMapper json = new ObjectMapper();
    private final DatagramSocket discovery;

    public AriaCastReceiver(String name) throws IOException {
        this.name = name;
        discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        daemon(this::discoveryLoop);
    }

    /** The discovery port (12888 on a real receiver; the streaming port, port(), is 12889 there). */
    public int discoveryPort() {
        return discovery.getLocalPort();
    }

    private void discoveryLoop() {
        byte[] buffer = new byte[1024];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                discovery.receive(probe);
                if (!"DISCOVER_AUDIOCAST".equals(new String(buffer, 0, probe.getLength(), StandardCharsets.UTF_8).trim())) continue;
                ObjectNode answer = json.createObjectNode().put("server_name", name).put("ip", "127.0.0.1")
                        .put("port", port()).put("samplerate", 48000).put("channels", 2);
                byte[] out = json.writeValueAsBytes(answer);
                discovery.send(new DatagramPacket(out, out.length, probe.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    protected boolean isWebSocketPath(String path) {
        return path.equals("/audio") || path.equals("/control");
    }

    @Override
    protected String onHttp(String method, String path, byte[] body) throws IOException {
        if (!method.equals("POST") || !path.equals("/metadata")) return null;
        JsonNode update = json.readTree(body);
        metadata.add(update.has("data") ? update.get("data") : update);
        return "{\"success\":true}";
    }

    @Override
    protected void onOpen(Peer peer) throws IOException {
        ObjectNode hello = peer.path.equals("/audio")
                ? json.createObjectNode().put("status", "READY").put("sample_rate", 48000).put("channels", 2).put("frame_size", 3840)
                : json.createObjectNode().put("status", "READY"); // the volume state is told on request ("get")
        peer.send(hello.toString());
    }

    @Override
    protected void onBinary(Peer peer, byte[] data) {
        if (peer.path.equals("/audio")) audioFrames.add(data);
    }

    /** On /control: {"command":"volume","direction":"up|down|get"} and {"command":"volume_set","level":N}. */
    @Override
    protected void onText(Peer peer, String text) throws IOException {
        if (!peer.path.equals("/control")) return;
        controlMessages.add(text);
        JsonNode command = json.readTree(text);
        String name = command.path("command").asText();
        String direction = command.path("direction").asText();
        ObjectNode reply = json.createObjectNode().put("command", name);
        if (name.equals("volume_set") && command.path("level").isNumber()) {
            volume = Math.max(0, Math.min(100, command.get("level").asInt()));
        } else if (name.equals("volume") && (direction.equals("up") || direction.equals("down"))) {
            volume = Math.max(0, Math.min(100, volume + (direction.equals("up") ? 5 : -5)));
        } else if (!name.equals("volume") || !direction.equals("get")) {
            peer.send(json.createObjectNode().put("error", "Unknown command: " + name).toString());
            return;
        }
        peer.send(reply.put("level", volume).put("success", true).toString());
    }

    @Override
    public void close() throws IOException {
        discovery.close();
        super.close();
    }
}
