/*
 * Part of the stand-in receivers for this project's tests and start, written for this project: the small
 * HTTP/1.1 and WebSocket (RFC 6455) server they share. It listens on 127.0.0.1 (a free port), answers plain
 * requests with JSON, and upgrades requests for the WebSocket paths a receiver accepts, handing each
 * complete message on.
 */
package receivers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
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

public abstract class HttpWebSocketServer implements Closeable {
    /** One open WebSocket and the path it was opened on. */
    public static final class Peer {
        public final String path;
        private final OutputStream out;

        Peer(String path, OutputStream out) {
            this.path = path;
            this.out = out;
        }

        public void send(String text) throws IOException {
            writeFrame(out, 1, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    protected HttpWebSocketServer() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Whether a WebSocket may be opened on path (the path without its query). */
    protected abstract boolean isWebSocketPath(String path);

    /** The JSON body answering a plain request, or null for 404. */
    protected abstract String onHttp(String method, String path, byte[] body) throws IOException;

    protected void onOpen(Peer peer) throws IOException {
    }

    protected void onText(Peer peer, String text) throws IOException {
    }

    protected void onBinary(Peer peer, byte[] data) {
    }

    protected static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stand-in receiver");
        thread.setDaemon(true);
        thread.start();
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
            while (true) {
                String[] request = readLine(in).split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
                String path = request[1].split("\\?")[0];
                if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && isWebSocketPath(path)) {
                    byte[] digest = MessageDigest.getInstance("SHA-1").digest((headers.get("sec-websocket-key")
                            + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                            + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    Peer peer = new Peer(path, out);
                    onOpen(peer);
                    webSocketLoop(new DataInputStream(in), peer);
                    return;
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String answer = onHttp(request[0], path, body);
                byte[] bytes = (answer == null ? "{\"error\":\"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: application/json\r\nContent-Length: "
                        + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            }
        } catch (Exception e) {
            // the sender went away
        } finally {
            clients.remove(socket);
        }
    }

    /** Reads the sender's (masked) frames until a close frame, joining fragmented messages. */
    private void webSocketLoop(DataInputStream in, Peer peer) throws IOException {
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
                writeFrame(peer.out, 8, payload);
                return;
            }
            if (opcode == 9) writeFrame(peer.out, 10, payload);
            if (opcode >= 8) continue;
            if (opcode != 0) messageType = opcode;
            message.write(payload);
            if ((b0 & 0x80) == 0) continue;
            byte[] whole = message.toByteArray();
            message.reset();
            if (messageType == 1) onText(peer, new String(whole, StandardCharsets.UTF_8));
            else onBinary(peer, whole);
        }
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
        server.close();
        for (Socket client : clients) client.close();
    }
}
