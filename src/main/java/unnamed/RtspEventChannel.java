package unnamed;

import android.util.Log;

import app.weltalor.util.CommonUtils;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * The event channel of an AirPlay 2 session: the receiver sends RTSP requests on it (POST /command
 * with a binary plist, "updateInfo" when its state changes), which DispatchRunnable kind 1 reads on
 * a thread of its own and answers. Both directions are sealed like the control channel, in frames
 * of a 2-byte little-endian length and ChaCha20-Poly1305, with keys from the session's secret.
 */
public final class RtspEventChannel {
    public Socket eventSocket;
    public final FrameCipher cipher;
    public final byte[] writeKey;
    public long writeCount;
    public byte[] buffer = new byte[0];
    public volatile boolean connected = true;

    public RtspEventChannel(Socket eventSocket, byte[] secret) throws GeneralSecurityException {
        this.eventSocket = eventSocket;
        byte[] salt = "Events-Salt".getBytes(StandardCharsets.UTF_8);
        cipher = new FrameCipher(CompatUtils.hkdfSha512(salt, secret, "Events-Read-Encryption-Key".getBytes(StandardCharsets.UTF_8)));
        writeKey = CompatUtils.hkdfSha512(salt, secret, "Events-Write-Encryption-Key".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One request of the receiver; body holds what the buffer had after it.
     */
    public static final class Request {
        public final String method;
        public final HashMap<String, String> headers;
        public final byte[] content;
        public final Object body;

        public Request(String method, HashMap<String, String> headers, byte[] content, byte[] body) {
            this.method = method;
            this.headers = headers;
            this.content = content;
            this.body = body;
        }
    }

    /**
     * Opens whole frames; the bytes of a frame not yet complete wait for the next read, and a
     * read that completes none gives an empty array.
     */
    public static final class FrameCipher {
        public final byte[] key;
        public long count;
        public byte[] pending = new byte[0];

        public FrameCipher(byte[] key) {
            this.key = key;
        }

        public byte[] transform(byte[] data) throws IOException {
            pending = concat(pending, data);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            while (pending.length >= 2) {
                int length = (pending[0] & 0xFF) | (pending[1] & 0xFF) << 8;
                if (pending.length < 2 + length + 16) {
                    break;
                }
                byte[] opened = PacketCipher.seal(false, key, PacketCipher.nonce(count++), Arrays.copyOf(pending, 2),
                        Arrays.copyOfRange(pending, 2, 2 + length + 16));
                if (opened == null) {
                    throw new IOException("AirPlay 2 event could not be decrypted");
                }
                plain.write(opened, 0, opened.length);
                pending = Arrays.copyOfRange(pending, 2 + length + 16, pending.length);
            }
            return plain.toByteArray();
        }
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /**
     * Null until the buffer holds a whole request: request line, headers and Content-Length
     * bytes of content.
     */
    public static Request parseRequest(byte[] buffer) {
        String text = new String(buffer, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            return null;
        }
        String[] lines = text.substring(0, end).split("\r\n");
        HashMap<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        if (buffer.length < end + 4 + length) {
            return null;
        }
        return new Request(lines[0].split(" ")[0], headers, Arrays.copyOfRange(buffer, end + 4, end + 4 + length),
                Arrays.copyOfRange(buffer, end + 4 + length, buffer.length));
    }

    public static byte[] buildResponse(Request request) {
        String cseq = request.headers.get("cseq");
        return ("RTSP/1.0 200 OK\r\n" + (cseq != null ? "CSeq: " + cseq + "\r\n" : "") + "Server: AirTunes/550.10\r\nContent-Length: 0\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    public final synchronized void sendEvent(byte[] data) throws IOException {
        OutputStream out = eventSocket.getOutputStream();
        for (int offset = 0; offset < data.length; offset += 1024) {
            int length = Math.min(1024, data.length - offset);
            byte[] aad = {(byte) length, (byte) (length >> 8)};
            out.write(aad);
            out.write(PacketCipher.seal(true, writeKey, PacketCipher.nonce(writeCount++), aad, Arrays.copyOfRange(data, offset, offset + length)));
        }
        out.flush();
    }

    /**
     * Logs what an "updateInfo" command tells of the receiver; other requests are only answered.
     */
    public final void handleUpdateInfo(Request request) {
        try {
            NSObject parsed = request.content.length > 0 ? BinaryPropertyListParser.parse(request.content) : null;
            if (parsed instanceof NSDictionary && "updateInfo".equals(String.valueOf(((NSDictionary) parsed).get("type")))) {
                CommonUtils.log(Log.DEBUG, "AirPlay 2 receiver info: " + ((NSDictionary) parsed).get("value"), null);
            }
        } catch (Exception e) {
            CommonUtils.log(Log.WARN, "Unreadable AirPlay 2 event", e);
        }
    }
}
