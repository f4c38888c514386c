// A stand-in receiver for this project's tests and start: a Fire TV's whisperlink player service
// "amzn.thin.pl" on 127.0.0.1 (a free port). Each connection opens with the whisperlink request
// "POST /whisperlink HTTP/1.0" and its x-amzn-* header lines; the service answers "HTTP/1.0 200 OK" and
// the blank line that ends the header, then reads one Thrift binary-protocol call (version 1) and
// answers it with an empty reply. setMediaSource(1: url, 2: media info JSON, 3: bool, 4: bool,
// 5: sender info JSON) makes the player fetch the url (StreamFetch); stop() stops it.
package receivers;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FireTvReceiver implements Closeable {
    /** One Thrift call that arrived: its method name and its argument fields by id. */
    public static final class Call {
        public final String method;
        public final Map<Integer, Object> args;

        Call(String method, Map<Integer, Object> args) {
            this.method = method;
            this.args = args;
        }
    }

    private final ServerSocket server;
    /** The calls in order of arrival; refused connections or broken frames are kept as errors. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public volatile StreamFetch player;

    public FireTvReceiver() throws IOException {
        server = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "stand-in Fire TV");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                serve(socket);
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed()) {
                    errors.add(e.toString());
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream raw = socket.getInputStream();
        String request = StreamFetch.readLine(raw);
        Map<String, String> headers = new TreeMap<>();
        for (String line = StreamFetch.readLine(raw); line != null && !line.isEmpty(); line = StreamFetch.readLine(raw)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        if (request == null || !request.startsWith("POST /whisperlink ") || !"amzn.thin.pl".equals(headers.get("x-amzn-svc-uuid"))) {
            out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            errors.add("refused: " + request + " " + headers);
            return;
        }
        out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        DataInputStream in = new DataInputStream(raw);
        int versionAndType = in.readInt();
        if ((versionAndType & 0xffff0000) != 0x80010000 || (versionAndType & 0xff) != 1) {
            throw new IOException("not a Thrift binary call: " + Integer.toHexString(versionAndType));
        }
        String method = readString(in);
        int seqId = in.readInt();
        Map<Integer, Object> args = readStruct(in);
        calls.add(new Call(method, args));

        if ("setMediaSource".equals(method)) {
            stopPlayer();
            player = StreamFetch.start((String) args.get(1));
        } else if ("stop".equals(method)) {
            stopPlayer();
        }

        // the reply: an empty (void) result struct
        try {
            byte[] name = method.getBytes(StandardCharsets.UTF_8);
            out.writeInt(0x80010002);
            out.writeInt(name.length);
            out.write(name);
            out.writeInt(seqId);
            out.writeByte(0);
            out.flush();
        } catch (IOException senderGone) {
            // the sender may close as soon as its call is written
        }
    }

    private void stopPlayer() {
        StreamFetch current = player;
        if (current != null) {
            current.stop();
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > 1 << 16) {
            throw new IOException("bad string length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Reads the fields of a struct up to its stop byte: bool, byte, i16, i32, i64 and string fields. */
    private static Map<Integer, Object> readStruct(DataInputStream in) throws IOException {
        Map<Integer, Object> fields = new TreeMap<>();
        for (int type = in.readUnsignedByte(); type != 0; type = in.readUnsignedByte()) {
            int id = in.readShort();
            switch (type) {
                case 2: fields.put(id, in.readByte() != 0); break;
                case 3: fields.put(id, in.readByte()); break;
                case 6: fields.put(id, in.readShort()); break;
                case 8: fields.put(id, in.readInt()); break;
                case 10: fields.put(id, in.readLong()); break;
                case 11: fields.put(id, readString(in)); break;
                default: throw new IOException("unexpected Thrift field type " + type + " (field " + id + ")");
            }
        }
        return fields;
    }

    @Override
    public void close() throws IOException {
        server.close();
        stopPlayer();
    }
}
