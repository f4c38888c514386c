/*
 * Streams audio to a networked TV receiver by telling it which URL to play. Each command opens a
 * fresh socket through openSocket, which sends an HTTP handshake and requires a 200 status line.
 * The command is then written as one binary message, built as a hex string and converted by
 * hexToBytes, and the socket is closed. configure sends the stream URL, a JSON payload with title,
 * poster, description and MIME type, and a JSON block describing the phone, while release sends
 * the stop command. Mute, volume, artwork and metadata are not supported, and the audio format
 * comes from a preference.
 */
package app.weltalor.sink.firetv;

import android.os.Build;

import app.weltalor.WeltaLorApplication;

import unnamed.AbstractStreamSink;
import unnamed.AudioFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class FireTvSink extends AbstractStreamSink {
    public static final String SINK_PREFIX = "FireTv";

    public FireTvSink(String id) {
        super(id);
    }

    @Override
    public Class getSinkClass() {
        return FireTvConnection.class;
    }

    @Override
    public String getPrefix() {
        return SINK_PREFIX;
    }

    @Override
    public boolean supportsArtwork() {
        return false;
    }

    @Override
    public boolean isIconSet() {
        return false;
    }

    @Override
    public void sendMute(boolean muted) {
        // Nothing
    }

    @Override
    public void sendVolume(int volume) {
        // Nothing
    }

    @Override
    public void sendArtwork(byte[] image) {
        // No-op
    }

    @Override
    public void sendMetadata(String artist, String album, String title) {
        // No-op
    }

    @Override
    public float getBufferSeconds() {
        return 0.0f;
    }

    @Override
    public boolean supportsMute() {
        return false;
    }

    @Override
    public boolean supportsVolumeCommand() {
        return false;
    }

    @Override
    public AudioFormat getFormat() {
        // A value of 0 selects MP3, and any other value, including the default 1, selects WAV.
        if (WeltaLorApplication.preferences.getInt("firetv_audio_format", 1) == 0) {
            return AudioFormat.MP3;
        } else {
            return AudioFormat.WAV;
        }
    }

    @Override
    public boolean configure(String url, String poster, String title, String description, AudioFormat format) {
        // Only becomes true after the write and flush; any exception, including JSON or handshake
        // failures, makes configure return false.
        boolean success = false;
        Socket socket = null;
        try {
            socket = openSocket();

            toString();
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("description", description);
            jsonObject.put("noreplay", true);
            jsonObject.put("poster", poster);
            jsonObject.put("title", title);
            jsonObject.put("type", format.mimeType);
            String payload = jsonObject.toString().replace("\\", "");

            jsonObject = new JSONObject();
            jsonObject.put("Manufacturer", Build.MANUFACTURER);
            jsonObject.put("DeviceModel", Build.MODEL);
            jsonObject.put("OSVersion", "Android-" + Build.VERSION.RELEASE);
            jsonObject.put("PackageName", "Android-" + "app.weltalor");
            jsonObject.put("FlingSDKVersion", "Android-" + "1.3.1");
            jsonObject.put("Uuid", "9FE46B7B99429F6C74709C06CF07D21B");
            // Gets the same backslash stripping as the payload.
            String deviceInfo = jsonObject.toString().replace("\\", "");

            // url, payload and device info each follow a 4-byte length field: their length in UTF-8 bytes
            String packet = "800100010000000E7365744D65646961536F7572636500000001" +
                    "0B0001" + String.format("%08X", url.getBytes(StandardCharsets.UTF_8).length) +
                    toHexDigest(url) +
                    "0B0002" + String.format("%08X", payload.getBytes(StandardCharsets.UTF_8).length) +
                    toHexDigest(payload) +
                    "02000301" +
                    "02000400" +
                    "0B0005" + String.format("%08X", deviceInfo.getBytes(StandardCharsets.UTF_8).length) +
                    toHexDigest(deviceInfo) +
                    "00";
            // Each %08X field above is eight hex digits, which makes four bytes. For example, a
            // 26-byte url gives 0000001A. hexToBytes turns every two hex digits into one
            // byte.
            socket.getOutputStream().write(hexToBytes(packet));
            // The flush comes before the finally block closes the socket, so the buffered bytes go
            // out first.
            socket.getOutputStream().flush();

            success = true;
        } catch (Exception ignored) {
            toString();
        } finally {
            // Null only when openSocket threw, and openSocket has already closed its own socket in
            // that case.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored1) {
                }
            }
        }
        return success;
    }

    @Override
    public void release() {
        Socket socket = null;
        try {
            // Failures are swallowed, so the caller gets no sign that the stop command did not
            // arrive.
            socket = openSocket();

            toString();
            socket.getOutputStream().write(hexToBytes("800100010000000473746f7000000001" +
                    "00"));
            socket.getOutputStream().flush();

        } catch (IOException ignored) {
            toString();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored1) {
                }
            }
        }
    }

    /**
     * Connects to host:priority (the port) and checks for a 200 status line. Returns the open socket after
     * reading two response lines. On failure it closes the socket and rethrows.
     */
    public final Socket openSocket() throws IOException {
        Socket socket = null;
        try {
            toString();

            // whisperlink handshake before the command is sent
            socket = new Socket(host, priority);
            // The handshake is written as UTF-8 text through a buffered writer, then flushed
            // before any reply is read.
            OutputStream oStrm = socket.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(oStrm, StandardCharsets.UTF_8));
            bw.write("POST /whisperlink HTTP/1.0\r\n" +
                    "x-amzn-dev-uuid:9FE46B7B99429F6C74709C06CF07D21B\r\n" +
                    "x-amzn-dev-name:\r\n" +
                    "x-amzn-dev-type:0\r\n" +
                    "x-amzn-dev-version:0\r\n" +
                    "x-amzn-svc-uuid:amzn.thin.pl\r\n" +
                    "x-amzn-svc-version:0\r\n" +
                    "x-amzn-channel:inet\r\n" +
                    "x-amzn-connection-id:6916\r\n" +
                    "x-amzn-connection-version:0\r\n" +
                    "x-amzn-connection-metadata:{\"unsecurePort\":46638,\"securePort\":0}\r\n" +
                    "x-amzn-svc-hash:S/FRy5cPXE\r\n" +
                    "\r\n");
            bw.flush();
            // The reader uses the platform default charset, unlike the UTF-8 writer.
            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String firstLine = br.readLine();
            // A null line means the peer closed the connection before sending a status line.
            if (firstLine == null || !firstLine.contains("HTTP/1.0 200 OK")) {
                throw new IOException("Device returned wrong status: " + firstLine);
            }
            br.readLine();   // skip the next response line
        } catch (IOException e) {
            toString();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            // The exception is rethrown after closing, so callers never receive a half-open
            // socket.
            throw e;
        }

        // The socket is returned open, and each caller closes it in its own finally block.
        return socket;
    }

    /**
     * Two hex digits make one byte, in upper or lower case, so "0B0001" becomes 0x0B, 0x00, 0x01.
     * An odd-length string throws on the last charAt(i + 1).
     */
    public final byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * The signum 1 makes BigInteger read the bytes as unsigned. For example, "ab" gives 6162,
     * which is padded with 36 leading zeros.
     */
    public final String toHexDigest(String str) {
        // hex of the UTF-8 bytes, zero-padded to at least 40 digits
        return String.format("%040x", new BigInteger(1, str.getBytes(StandardCharsets.UTF_8)));
    }
}
