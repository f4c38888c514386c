/*
 * A stand-in receiver for this project's tests and start, written for this project: a small AriaCast receiver
 * on 127.0.0.1. On UDP it answers the probe DISCOVER_AUDIOCAST with its name and streaming port. On its TCP
 * streaming port it takes the WebSocket /audio (answers READY, keeps each binary PCM frame), the WebSocket
 * /control (sends its volume state, answers volume commands) and HTTP POST /metadata. It plays nothing.
 */
package receivers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AriaCastReceiver implements Closeable {
    public final String name;
    /** Binary frames received on /audio, text messages received on /control, bodies of POST /metadata. */
    public final List<byte[]> audioFrames = new CopyOnWriteArrayList<>();
    public final List<String> controlMessages = new CopyOnWriteArrayList<>();
    public final List<JsonNode> metadata = new CopyOnWriteArrayList<>();
    public volatile int volume = 80;

    private final ObjectMapper json = new ObjectMapper();
    private final ServerSocket server;
    private final DatagramSocket discovery;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public AriaCastReceiver(String name) throws IOException {
        this.name = name;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket(0, 10, loopback);
        discovery = new DatagramSocket(new InetSocketAddress(loopback, 0));
        daemon(this::acceptLoop);
        daemon(this::discoveryLoop);
    }

    /** The streaming port (12889 on a real receiver). */
    public int port() {
        return server.getLocalPort();
    }

    /** The discovery port (12888 on a real receiver). */
    public int discoveryPort() {
        return discovery.getLocalPort();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "AriaCastReceiver");
        thread.setDaemon(true);
        thread.start();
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

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                daemon(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String path = request[1];
            if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && (path.equals("/audio") || path.equals("/control"))) {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest((headers.get("sec-websocket-key")
                        + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                boolean audio = path.equals("/audio");
                ObjectNode hello = audio
                        ? json.createObjectNode().put("status", "READY").put("sample_rate", 48000).put("channels", 2).put("frame_size", 3840)
                        : json.createObjectNode().put("status", "READY").put("volume_available", true).put("current_volume", volume);
                writeFrame(out, 1, json.writeValueAsBytes(hello));
                webSocketLoop(new DataInputStream(in), out, audio);
            } else if (request[0].equals("POST") && path.equals("/metadata")) {
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                JsonNode update = json.readTree(body);
                metadata.add(update.has("data") ? update.get("data") : update);
                respond(out, "200 OK", "{\"success\":true}");
            } else {
                respond(out, "404 Not Found", "{\"error\":\"not found\"}");
            }
        } catch (Exception e) {
            // the sender went away
        } finally {
            clients.remove(socket);
        }
    }

    private static void respond(OutputStream out, String status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    /** Reads the sender's (masked) frames until a close frame, joining fragmented messages. */
    private void webSocketLoop(DataInputStream in, OutputStream out, boolean audio) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageType = 0;
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            long length = b1 & 0x7f;
            if (length == 126) length = in.readUnsignedShort();
            else if (length == 127) length = in.readLong();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) in.readFully(mask);
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            int opcode = b0 & 0x0f;
            if (opcode == 8) {
                writeFrame(out, 8, payload);
                return;
            }
            if (opcode == 9) writeFrame(out, 10, payload);
            if (opcode >= 8) continue;
            if (opcode != 0) messageType = opcode;
            message.write(payload);
            if ((b0 & 0x80) == 0) continue;
            byte[] whole = message.toByteArray();
            message.reset();
            if (audio && messageType == 2) {
                audioFrames.add(whole);
            } else if (!audio && messageType == 1) {
                String text = new String(whole, StandardCharsets.UTF_8);
                controlMessages.add(text);
                writeFrame(out, 1, json.writeValueAsBytes(command(json.readTree(text))));
            }
        }
    }

    /** {"command":"volume","direction":"up|down|get"} and {"command":"volume_set","level":N}. */
    private ObjectNode command(JsonNode command) {
        String name = command.path("command").asText();
        if (name.equals("volume_set") && command.path("level").isNumber()) {
            volume = Math.max(0, Math.min(100, command.get("level").asInt()));
        } else if (name.equals("volume") && !command.path("direction").asText().equals("get")) {
            String direction = command.path("direction").asText();
            if (!direction.equals("up") && !direction.equals("down")) return json.createObjectNode().put("error", "Invalid volume format");
            volume = Math.max(0, Math.min(100, volume + (direction.equals("up") ? 5 : -5)));
        } else if (!name.equals("volume")) {
            return json.createObjectNode().put("error", "Unknown command: " + name);
        }
        return json.createObjectNode().put("command", name).put("level", volume).put("success", true);
    }

    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length);
            }
            out.write(payload);
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        discovery.close();
        server.close();
        for (Socket client : clients) client.close();
    }
}
