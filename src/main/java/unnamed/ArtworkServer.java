package unnamed;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicLong;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the current artwork to AriaCast receivers, which fetch it from the URL sent with the
 * metadata. One server is shared by all sinks.
 */
public final class ArtworkServer extends NanoHTTPD {
    public static ArtworkServer instance;
    /**
     * The version appended to the artwork URL; it only grows, so every change gives a new URL.
     */
    public static final AtomicLong lastVersion = new AtomicLong();
    public byte[] artwork;
    public String contentType;

    public ArtworkServer() {
        // Port 0 lets the system pick a free port.
        super(0);
    }

    @Override
    public Response serve(IHTTPSession session) {
        byte[] data;
        String type;
        synchronized (this) {
            data = artwork;
            type = contentType;
        }
        if (!session.getUri().startsWith("/artwork") || data == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        }
        return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(data), data.length);
    }
}
