/*
 * A stand-in receiver for this project's tests and start, written for this project: a small AirPlay 1 (RAOP)
 * receiver on 127.0.0.1. It answers RTSP over TCP (OPTIONS, ANNOUNCE with SDP, SETUP with its server, control
 * and timing ports, RECORD, SET_PARAMETER, FLUSH, TEARDOWN) and counts the RTP audio packets (payload type
 * 0x60, ALAC) on its audio port. It keeps what it was sent; it decodes and decrypts nothing.
 */
package receivers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class RaopReceiver implements AutoCloseable {
    public final ServerSocket rtsp;
    public final DatagramSocket audio, control, timing;
    /** The RTSP methods in the order they came. */
    public final List<String> methods = new CopyOnWriteArrayList<>();
    /** The text/parameters bodies of SET_PARAMETER (volume, progress). */
    public final List<String> parameters = new CopyOnWriteArrayList<>();
    public final AtomicInteger audioPackets = new AtomicInteger();
    public volatile String sdp;

    public RaopReceiver() throws IOException {
        this(0);
    }

    /** A receiver on the given RTSP port (0: a free one), so that one which went away can come back on it. */
    public RaopReceiver(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        rtsp = new ServerSocket(port, 5, loopback);
        audio = new DatagramSocket(new InetSocketAddress(loopback, 0));
        control = new DatagramSocket(new InetSocketAddress(loopback, 0));
        timing = new DatagramSocket(new InetSocketAddress(loopback, 0));
        thread("raop-rtsp", this::accept);
        thread("raop-audio", this::countAudio);
    }

    public int port() {
        return rtsp.getLocalPort();
    }

    private static void thread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!rtsp.isClosed()) {
            try {
                Socket socket = rtsp.accept();
                thread("raop-session", () -> serve(socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void countAudio() {
        byte[] buffer = new byte[2048];
        while (!audio.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                audio.receive(packet);
                // 12-byte RTP header; payload type 0x60 (marker bit on the first packet)
                if (packet.getLength() > 12 && (buffer[0] & 0xC0) == 0x80 && (buffer[1] & 0x7F) == 0x60) {
                    audioPackets.incrementAndGet();
                }
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (String requestLine = readLine(in); requestLine != null; requestLine = readLine(in)) {
                if (requestLine.isEmpty()) continue;
                String method = requestLine.split(" ")[0];
                String cseq = "0", contentType = "";
                int length = 0;
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    String name = line.substring(0, Math.max(line.indexOf(':'), 0)).trim().toLowerCase(Locale.US);
                    String value = line.substring(line.indexOf(':') + 1).trim();
                    if (name.equals("cseq")) cseq = value;
                    if (name.equals("content-length")) length = Integer.parseInt(value);
                    if (name.equals("content-type")) contentType = value;
                }
                byte[] body = in.readNBytes(length);
                methods.add(method);
                String extra = "";
                switch (method) {
                    case "OPTIONS":
                        extra = "Public: ANNOUNCE, SETUP, RECORD, PAUSE, FLUSH, TEARDOWN, OPTIONS, GET_PARAMETER, SET_PARAMETER\r\n";
                        break;
                    case "ANNOUNCE":
                        sdp = new String(body, StandardCharsets.UTF_8);
                        break;
                    case "SETUP":
                        extra = "Session: 1\r\nTransport: RTP/AVP/UDP;unicast;mode=record;server_port=" + audio.getLocalPort()
                                + ";control_port=" + control.getLocalPort() + ";timing_port=" + timing.getLocalPort() + "\r\n";
                        break;
                    case "RECORD":
                        extra = "Audio-Latency: 11025\r\n";
                        break;
                    case "SET_PARAMETER":
                        if (contentType.startsWith("text/parameters")) parameters.add(new String(body, StandardCharsets.UTF_8).trim());
                        break;
                    default:
                }
                out.write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nServer: AirTunes/105.1\r\n" + extra + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (method.equals("TEARDOWN")) return;
            }
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        rtsp.close();
        audio.close();
        control.close();
        timing.close();
    }
}
