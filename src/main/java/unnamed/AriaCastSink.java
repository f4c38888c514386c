/*
 * Represents an AriaCast receiver reached at a host and port, both derived from the sink id.
 * connectAudio opens the /audio WebSocket and waits briefly for a READY handshake. connectControl
 * opens an optional /control WebSocket that carries volume commands. Metadata and artwork URLs go
 * out as JSON POSTs through postMetadata; artwork bytes are served by one shared ArtworkServer.
 * The volume flags, the chunk queue and the receive buffer are shared fields, and resetBuffer
 * replaces the buffer under lock.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import app.weltalor.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sink for an AriaCast receiver. Audio and control go over WebSockets at /audio and /control, and
 * metadata is sent by HTTP POST to /metadata. The host is kept in host and the port in priority.
 */
public final class AriaCastSink extends SinkDevice {
    public static final String SINK_PREFIX = "AriaCast";
    private static final int DEFAULT_PORT = 12889;
    private static final int SOCKET_CONNECT_TIMEOUT_MS = 5000;
    private static final int AUDIO_READY_TIMEOUT_MS = 3000;
    /**
     * Initial size of buffer and bufferSize; resetBuffer replaces both.
     */
    private static final int RECV_BUF_SIZE = 3840;
    /**
     * Bound on queued byte[] chunks; an ArrayBlockingQueue blocks or rejects producers beyond 200
     * entries, depending on the method they call.
     */
    private static final int QUEUE_CAPACITY = 200;

    /**
     * resetBuffer swaps buffer, bufferSize and bufferOffset while holding this monitor, so they
     * change as one step for any code synchronizing on it.
     */
    public final Object lock = new Object();
    public final ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue(QUEUE_CAPACITY);

    public volatile boolean started = false;
    public volatile boolean volumeAvailable = false;
    /**
     * Together with initialVolumeSent, this gates sendInitialVolume: it sends volumeLevel once,
     * and only while this flag is set and initialVolumeSent is clear.
     */
    public volatile boolean volumeSyncPending = false;
    public volatile boolean initialVolumeSent = false;
    /**
     * -1 means no level is known yet; sendInitialVolume skips any negative level.
     */
    public volatile int volumeLevel = -1;
    public volatile int bufferSize = RECV_BUF_SIZE;

    public volatile Thread senderThread;
    public volatile AudioSocket audioSocket;
    public volatile WebSocketClient controlSocket;
    /**
     * Not volatile; resetBuffer zeroes it under lock.
     */
    public int bufferOffset = 0;

    public byte[] buffer = new byte[RECV_BUF_SIZE];

    /**
     * The id is first normalized by withDefaultPort, then split at its last colon into host and
     * port, with the port kept in priority. For example, "speaker" becomes "speaker:12889", giving
     * host "speaker" and port 12889.
     */
    public AriaCastSink(String id) {
        super(withDefaultPort(id));
        String address = this.id;
        int sep = address.lastIndexOf(':');
        // sep > 0 rejects an id that starts with a colon, so the empty-id form ":12889" ends up
        // with host ":12889" and the default port.
        if (sep > 0 && sep + 1 < address.length()) {
            host = address.substring(0, sep);
            try {
                priority = Integer.parseInt(address.substring(sep + 1));
            } catch (NumberFormatException _ignored) {
                priority = DEFAULT_PORT;
            }
        } else {
            host = address;
            priority = DEFAULT_PORT;
        }
        // The host, without the port, becomes the default display alias.
        this.defaultAlias = host;
        this.iconSet = true;
        this.artworkSupported = true;
    }

    /**
     * Note the argument order, port first and host second: appendPort(12889, "speaker") gives
     * "speaker:12889".
     */
    public static String appendPort(int port, String host) {
        return host + ':' + port;
    }

    // Keeps an id that already ends in a numeric port, otherwise appends the default port.
    private static String withDefaultPort(String id) {
        if (id == null || id.trim().isEmpty()) {
            return appendPort(DEFAULT_PORT, "");
        }
        String trimmed = id.trim();
        int sep = trimmed.lastIndexOf(':');
        // A trailing non-numeric part is kept and a port is appended: "speaker:abc" becomes
        // "speaker:abc:12889", and the constructor then takes "speaker:abc" as the host.
        if (sep > 0 && sep + 1 < trimmed.length()) {
            try {
                Integer.parseInt(trimmed.substring(sep + 1));
                return trimmed;
            } catch (NumberFormatException _ignored) {
                return appendPort(DEFAULT_PORT, trimmed);
            }
        }
        return appendPort(DEFAULT_PORT, trimmed);
    }

    /**
     * Accepts null. Close errors are logged at debug level and swallowed, so teardown paths carry
     * on.
     */
    public static void closeSocket(WebSocketClient socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                CommonUtils.log(Log.DEBUG, "Failed to close AriaCast socket", e);
            }
        }
    }

    public static void broadcastVolumeChanged() {
        Intent broadcast = new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED");
        BroadcastHelper.send(broadcast, broadcast);
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final Class getSinkClass() {
        return AriaCastSinkType.class;
    }

    @Override
    public final String getPrefix() {
        return "AriaCast";
    }

    @Override
    public final boolean supportsVolumeCommand() {
        // Reads controlSocket once, so the null check and the isOpen test apply to the same
        // instance; volumeAvailable must also be set.
        WebSocketClient socket = controlSocket;
        return volumeAvailable && socket != null && socket.isOpen();
    }

    @Override
    public final boolean supportsMute() {
        return false;
    }

    /**
     * Does nothing while iconSet is false. The catch takes every Exception, so an IOException from
     * postMetadata, such as a non-2xx status, is re-wrapped under the serialize message.
     */
    @Override
    public final void sendMetadata(String artist, String album, String title) throws IOException {
        if (!iconSet) {
            return;
        }
        try {
            JSONObject metadata = new JSONObject();
            metadata.put("title", title);
            metadata.put("artist", artist);
            metadata.put("album", album);
            postMetadata(metadata);
        } catch (Exception e) {
            throw new IOException("Failed to serialize AriaCast metadata", e);
        }
    }

    @Override
    public final void sendVolume(int vol) throws JSONException {
        // The local copy keeps a concurrent reassignment of controlSocket from swapping sockets
        // between the open check and send.
        WebSocketClient socket = controlSocket;
        if (socket != null && socket.isOpen()) {
            JSONObject command = new JSONObject();
            command.put("command", "volume_set");
            command.put("level", vol);
            socket.send(command.toString());
        } else {
            // This is unchecked, unlike the declared JSONException; sendInitialVolume catches
            // Exception and so covers it.
            throw new IllegalStateException("Control WebSocket is not connected");
        }
    }

    @Override
    public final void sendMute(boolean _mute) {
    }

    @Override
    public final void sendArtwork(byte[] artwork) throws IOException {
        // Null or empty artwork, or artworkSupported being false, returns without posting
        // anything.
        if (!artworkSupported || artwork == null || artwork.length == 0) {
            return;
        }

        ArtworkServer artworkServer;
        // The class-level lock means concurrent sinks create at most one shared ArtworkServer. It
        // starts with image/jpeg before any artwork is set.
        synchronized (ArtworkServer.class) {
            if (ArtworkServer.instance == null) {
                ArtworkServer created = new ArtworkServer();
                created.contentType = "image/jpeg";
                created.start();
                ArtworkServer.instance = created;
            }
            artworkServer = ArtworkServer.instance;
        }
        String artworkUrl;
        // Locking the server keeps the bytes, the content type and the URL version of one call
        // together against another sink's call.
        synchronized (artworkServer) {
            if (artwork.length == 0) {
                throw new IOException("Artwork is empty");
            }
            artworkServer.artwork = artwork;
            String contentType;
            try (ByteArrayInputStream stream = new ByteArrayInputStream(artwork)) {
                // The type is sniffed from the leading bytes. Unknown formats and stream errors
                // both fall back to image/jpeg, and the URL path stays /artwork.jpg either way.
                contentType = URLConnection.guessContentTypeFromStream(stream);
                if (contentType == null) {
                    contentType = "image/jpeg";
                }
            } catch (IOException e) {
                CommonUtils.log(Log.WARN, "Failed to detect artwork content type", e);
                contentType = "image/jpeg";
            }
            artworkServer.contentType = contentType;
            StringBuilder url = new StringBuilder().append("http://").append(SinkDevice.getLocalIpOrDefault()).append(":")
                    .append(artworkServer.getListeningPort())
                    .append("/artwork.jpg").append("?v=");
            // Version strictly increases so receivers refetch changed artwork.
            AtomicLong counter;
            long previous;
            long version;
            do {
                counter = ArtworkServer.lastVersion;
                previous = counter.get();
                // With previous at 1000 and the clock at 900, the version is 1001; with the clock
                // at 5000, it is 5000. The CAS retry covers another thread moving lastVersion in
                // between.
                version = Math.max(System.currentTimeMillis(), previous + 1L);
            } while (!counter.compareAndSet(previous, version));
            artworkUrl = url.append(version).toString();
        }

        // Posts only the artworkUrl field; postMetadata adds isPlaying true.
        try {
            JSONObject metadata = new JSONObject();
            metadata.put("artworkUrl", artworkUrl);
            postMetadata(metadata);
        } catch (Exception e) {
            throw new IOException("Failed to serialize AriaCast artwork metadata", e);
        }
    }

    public final void connectAudio() throws IOException {
        // The latch and flag are handed to AudioSocket. A released latch with ready false counts
        // as a rejection. No release within 3000 ms is tolerated only while the socket stays open.
        final CountDownLatch handshake = new CountDownLatch(1);
        final AtomicBoolean ready = new AtomicBoolean(false);

        try {
            audioSocket = new AudioSocket(this, new URI("ws://" + host + ":" + priority + "/audio"), ready, handshake);
            // connectBlocking waits for the WebSocket opening handshake; false means the
            // connection did not open.
            if (!audioSocket.connectBlocking()) {
                throw new IOException("Could not connect AriaCast audio WebSocket");
            }

            if (!handshake.await(AUDIO_READY_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                if (audioSocket.isOpen()) {
                    CommonUtils.log(Log.WARN, "Proceeding without AriaCast READY handshake for " + this, null);
                } else {
                    throw new IOException("AriaCast audio WebSocket closed before handshake");
                }
            } else if (!ready.get()) {
                throw new IOException("AriaCast audio handshake was rejected");
            }
        } catch (IOException e) {
            // On any failure the socket is closed and the field cleared, so audioSocket is
            // non-null after a normal return and null after a throw.
            closeSocket(audioSocket);
            audioSocket = null;
            throw e;
        } catch (Exception e) {
            closeSocket(audioSocket);
            audioSocket = null;
            // Checked causes, such as a bad URI or an interrupted wait, arrive here and are
            // wrapped.
            throw new IOException("Failed to connect AriaCast audio socket", e);
        }
    }

    public final void connectControl() {
        try {
            // connect() starts the connection without waiting, so controlSocket may still be
            // closed on return; supportsVolumeCommand and sendVolume test isOpen. Failures are
            // only logged, and volume commands then stay unavailable.
            controlSocket = new AriaCastControlClient(this, new URI("ws://" + host + ":" + priority + "/control"));
            controlSocket.connect();
        } catch (Exception e) {
            CommonUtils.log(Log.DEBUG, "Failed to connect optional AriaCast control socket", e);
        }
    }

    public final void resetBuffer(int size) {
        synchronized (lock) {
            // bufferSize is volatile, but here it is written under lock together with buffer and
            // bufferOffset.
            bufferSize = size;
            buffer = new byte[size];
            bufferOffset = 0;
        }
    }

    public final void postMetadata(JSONObject metadata) throws IOException {
        HttpURLConnection http = null;
        try {
            URL url = new URI("http://" + host + ":" + priority + "/metadata").toURL();
            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(SOCKET_CONNECT_TIMEOUT_MS);
            http.setReadTimeout(SOCKET_CONNECT_TIMEOUT_MS);
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("Accept", "application/json");

            // Mutates the caller's object: a missing isPlaying is set to true, while an explicit
            // value is kept.
            if (!metadata.has("isPlaying")) {
                metadata.put("isPlaying", true);
            }
            // The receiver gets the fields wrapped, for example
            // {"data":{"title":"T","artist":"A","album":"B","isPlaying":true}}.
            final JSONObject requestBody = new JSONObject();
            requestBody.put("data", metadata);

            try (OutputStream os = http.getOutputStream()) {
                os.write(requestBody.toString().getBytes(StandardCharsets.UTF_8));
            }

            // Reading the status completes the exchange; only 200–299 counts as success.
            int status = http.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("AriaCast metadata update failed with HTTP " + status);
            }
        } catch (IOException e) {
            // IOExceptions pass through unchanged; JSON and URI errors are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new IOException("Failed to update AriaCast metadata", e);
        } finally {
            // disconnect runs on success and failure alike.
            if (http != null) {
                http.disconnect();
            }
        }
    }

    public final boolean sendInitialVolume() {
        // Requires a pending sync, no earlier send, a level of zero or above, and supportsVolume()
        // true.
        if (!volumeSyncPending || initialVolumeSent || volumeLevel < 0 || !supportsVolume()) {
            return false;
        }

        // The flags are cleared before sending, so a failed send is logged and not retried by
        // later calls.
        initialVolumeSent = true;
        volumeSyncPending = false;
        try {
            sendVolume(volumeLevel);
            return true;
        } catch (Exception e) {
            CommonUtils.log(Log.DEBUG, "Failed to send initial AriaCast volume sync", e);
            return false;
        }
    }

    /**
     * A failure of the audio connection puts the sink into ERROR, which disconnects it.
     */
    public final void reportFailure(IOException e) {
        setError(e);
    }
}
