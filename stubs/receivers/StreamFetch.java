// A stand-in receiver part for this project's tests and start: the player side of a stand-in device.
// It fetches the stream URL a sender told the device to play (HTTP GET, as a media player would) and
// keeps the status line, the headers and the first bytes of the body. It reads from 127.0.0.1 (the URL's
// port and path), so it contacts no other address.
package receivers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamFetch implements Runnable {
    private static final int KEEP = 1 << 20;

    public final String url;
    public volatile String status;
    public final Map<String, String> headers = new ConcurrentHashMap<>();
    public volatile boolean ended;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private volatile Socket socket;
    private volatile boolean stopped;

    private StreamFetch(String url) {
        this.url = url;
    }

    /** Starts fetching url on a thread of its own. */
    public static StreamFetch start(String url) {
        StreamFetch fetch = new StreamFetch(url);
        Thread thread = new Thread(fetch, "stand-in player " + url);
        thread.setDaemon(true);
        thread.start();
        return fetch;
    }

    @Override
    public void run() {
        try {
            URI uri = URI.create(url);
            // the stream server of the program listens on all addresses: read it from 127.0.0.1
            InetAddress address = InetAddress.getLoopbackAddress();
            int port = uri.getPort() < 0 ? 80 : uri.getPort();
            Socket s = new Socket();
            socket = s;
            s.connect(new InetSocketAddress(address, port), 3000);
            s.setSoTimeout(15000);
            OutputStream out = s.getOutputStream();
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + ":" + port
                    + "\r\nUser-Agent: stand-in receiver\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            String statusLine = readLine(in);
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            status = statusLine;
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                synchronized (body) {
                    body.write(buffer, 0, Math.max(0, Math.min(n, KEEP - body.size())));
                }
            }
        } catch (IOException e) {
            if (!stopped && status == null) {
                status = "failed: " + e;
            }
        } finally {
            ended = true;
            close();
        }
    }

    /** The body bytes read so far (up to the first MiB). */
    public byte[] body() {
        synchronized (body) {
            return body.toByteArray();
        }
    }

    /** Stops playing: closes the connection. */
    public void stop() {
        stopped = true;
        close();
    }

    private void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads one CRLF- or LF-ended line (ISO-8859-1); null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c == '\n') {
                int end = line.length();
                return end > 0 && line.charAt(end - 1) == '\r' ? line.substring(0, end - 1) : line.toString();
            }
            line.append((char) c);
        }
        return line.length() > 0 ? line.toString() : null;
    }
}
