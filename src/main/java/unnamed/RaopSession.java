package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import app.weltalor.WeltaLorApplication;

/**
 * An AirPlay 1 (RAOP) session: RTSP over TCP to the receiver, ANNOUNCE with an ALAC SDP (and the
 * RSA-wrapped AES key when the audio is encrypted), SETUP with the output's control and timing
 * ports, RECORD, FLUSH to the playback anchor, SET_PARAMETER for volume, metadata and artwork,
 * TEARDOWN. The audio itself goes out over UDP from AirPlayOutput.
 */
public class RaopSession implements CommandListener {
    public final AirPlaySink sink;
    public Socket socket;
    public InputStream in;
    public OutputStream out;
    public int cseq;
    public String url;
    public String host;
    public String sessionHeader;
    public String digestHeader;

    public RaopSession(AirPlaySink sink) {
        this.sink = sink;
    }

    /**
     * The status, the headers (names in lower case) and the body of one RTSP answer.
     */
    public static final class Response {
        public final int status;
        public final HashMap<String, String> headers;
        public final byte[] body;

        public Response(int status, HashMap<String, String> headers, byte[] body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }
    }

    public final void open() throws IOException {
        host = sink.host;
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, sink.getPriority()), 10000);
        socket.setSoTimeout(15000);
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        url = "rtsp://" + socket.getLocalAddress().getHostAddress() + "/" + Integer.toUnsignedString(new SecureRandom().nextInt());
    }

    @Override
    public void onFinish() throws Exception {
        open();
        if (sink.pairingRequired) {
            // Receivers that want the legacy device verification say so in their /info status.
            out.write(RtspInfoMessages.buildInfoRequest(sink));
            out.flush();
            byte[] info = RtspInfoMessages.readInfoResponse(in);
            DeviceFeatures features = info != null ? RtspInfoMessages.parseStatusFlags(info) : null;
            if (features != null && features.requiresVerification()) {
                // A paired receiver verifies the key that PIN pairing stored beside devicePaired<id>.
                String credentials = WeltaLorApplication.preferences.getString("devicePairing" + sink.id, null);
                if (credentials == null || !new PairingClient(null, credentials).verify(this)) {
                    throw new LegacyVerificationException("AirPlay receiver " + sink.getDisplayName() + " requires device verification");
                }
            }
        }
        String local = socket.getLocalAddress().getHostAddress();
        String sdp = "v=0\r\no=iTunes " + url.substring(url.lastIndexOf('/') + 1) + " 0 IN IP4 " + local + "\r\ns=iTunes\r\nc=IN IP4 " + host
                + "\r\nt=0 0\r\nm=audio 0 RTP/AVP 96\r\na=rtpmap:96 AppleLossless\r\na=fmtp:96 352 0 16 40 10 14 2 255 0 0 44100\r\n";
        if (sink.isRaopFallback()) {
            sdp = sdp + "a=rsaaeskey:" + sink.encryptedAesKey + "\r\na=aesiv:" + sink.aesIv + "\r\n";
        }
        request("ANNOUNCE", "application/sdp", sdp.getBytes(StandardCharsets.UTF_8), null);
        Response setup = request("SETUP", null, null, "Transport: RTP/AVP/UDP;unicast;interleaved=0-1;mode=record;control_port="
                + sink.controlPort + ";timing_port=" + sink.timingPort + "\r\n");
        sessionHeader = setup.headers.get("session");
        String transport = setup.headers.get("transport");
        sink.dataAddress = new InetSocketAddress(host, transportPort(transport, "server_port"));
        sink.controlAddress = new InetSocketAddress(host, transportPort(transport, "control_port"));
    }

    public static int transportPort(String transport, String name) throws IOException {
        if (transport != null) {
            for (String part : transport.split(";")) {
                if (part.trim().startsWith(name + "=")) {
                    return Integer.parseInt(part.trim().substring(name.length() + 1));
                }
            }
        }
        throw new IOException("AirPlay receiver sent no " + name + " in " + transport);
    }

    public static String rtpInfo(int sequence, int rtpTimestamp) {
        return "RTP-Info: seq=" + (sequence & 0xFFFF) + ";rtptime=" + Integer.toUnsignedString(rtpTimestamp) + "\r\n";
    }

    @Override
    public void onRequest(int sequence, int rtpTimestamp) throws IOException {
        request("RECORD", null, null, "Range: npt=0-\r\n" + rtpInfo(sequence, rtpTimestamp));
    }

    /**
     * Drops what the receiver buffered and lets playback start at the anchor.
     */
    @Override
    public void onRange(int sequence, int rtpTimestamp) throws IOException {
        request("FLUSH", null, null, rtpInfo(sequence, rtpTimestamp));
        if (sink.raopSupportsProgress) {
            String now = Integer.toUnsignedString(rtpTimestamp);
            request("SET_PARAMETER", "text/parameters", ("progress: " + now + "/" + now + "/" + now + "\r\n").getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /**
     * Teardown failures are ignored: the connection is closed either way.
     */
    @Override
    public void onSpan(int sequence, int rtpTimestamp) {
        try {
            if (socket != null && socket.isConnected() && !socket.isClosed()) {
                request("FLUSH", null, null, rtpInfo(sequence, rtpTimestamp));
                request("TEARDOWN", null, null, null);
            }
        } catch (IOException ignored) {
        } finally {
            close();
        }
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void onReset() throws IOException {
        request("OPTIONS", null, null, null);
    }

    @Override
    public void onData(byte[] data) throws IOException {
        request("SET_PARAMETER", "image/jpeg", data, rtpInfo(sink.endOffset, sink.startOffset));
    }

    @Override
    public void onPayload(byte[] buffer) throws IOException {
        request("SET_PARAMETER", "application/x-dmap-tagged", buffer, rtpInfo(sink.endOffset, sink.startOffset));
    }

    @Override
    public void onFlag(boolean muted) {
        try {
            sendVolume(muted ? -144.0 : toDecibel(sink.getVolume()));
        } catch (IOException e) {
            sink.setError(e);
        }
    }

    @Override
    public void setVolume(int volume) throws IOException {
        sendVolume(toDecibel(volume));
    }

    /**
     * 0..100 maps to -30..0 dB; 0 is -144, which receivers take as muted.
     */
    public static double toDecibel(int volume) {
        return volume <= 0 ? -144.0 : -30.0 + 30.0 * Math.min(volume, 100) / 100.0;
    }

    public final void sendVolume(double decibel) throws IOException {
        request("SET_PARAMETER", "text/parameters", String.format(Locale.US, "volume: %.6f\r\n", decibel).getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Sends one request and reads its answer. A 401 is answered once with the digest of the
     * stored password; a second 401 means the password is wrong.
     */
    public final Response request(String method, String contentType, byte[] body, String headers) throws IOException {
        return requestAt(method, "OPTIONS".equals(method) ? "*" : url, contentType, body, headers);
    }

    public final synchronized Response requestAt(String method, String target, String contentType, byte[] body, String headers) throws IOException {
        Response response = exchange(method, target, contentType, body, headers);
        if (response.status == 401) {
            String password = AirPlayOutput.getUsablePassword(sink);
            String challenge = response.headers.get("www-authenticate");
            if (password == null || challenge == null) {
                throw new AuthException("AirPlay receiver " + sink.getDisplayName() + " needs a password");
            }
            digestHeader = digest(challenge, method, password);
            response = exchange(method, target, contentType, body, headers);
            if (response.status == 401) {
                sink.forgetPassword();
                throw new AuthException("AirPlay receiver " + sink.getDisplayName() + " refused the password");
            }
        }
        if (response.status == 470) {
            throw new ConnectionException("AirPlay receiver " + sink.getDisplayName() + ": pairing required");
        }
        if (response.status == 403 && sink.pairingRequired) {
            throw new LegacyVerificationException("AirPlay receiver " + sink.getDisplayName() + " refused the unverified device");
        }
        if (response.status != 200) {
            throw new IOException("RTSP " + method + " to " + sink.getDisplayName() + " failed with status " + response.status);
        }
        return response;
    }

    public final Response exchange(String method, String target, String contentType, byte[] body, String headers) throws IOException {
        StringBuilder head = new StringBuilder(method).append(' ').append(target).append(" RTSP/1.0\r\n")
                .append("CSeq: ").append(++cseq).append("\r\n")
                .append("User-Agent: AirPlay/550.10\r\n")
                .append("Client-Instance: ").append(sink.instanceId).append("\r\n")
                .append("DACP-ID: ").append(sink.instanceId).append("\r\n")
                .append("Active-Remote: ").append(sink.instanceHash).append("\r\n");
        if (sessionHeader != null) head.append("Session: ").append(sessionHeader).append("\r\n");
        if (digestHeader != null) head.append("Authorization: ").append(digestHeader).append("\r\n");
        if (headers != null) head.append(headers);
        if (body != null) {
            head.append("Content-Type: ").append(contentType).append("\r\n").append("Content-Length: ").append(body.length).append("\r\n");
        }
        head.append("\r\n");
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (body != null) request.write(body);
        write(request.toByteArray());
        return readResponse();
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    public int next() throws IOException {
        return in.read();
    }

    public final Response readResponse() throws IOException {
        String status = readLine();
        String[] parts = status.split(" ");
        if (parts.length < 2 || !parts[0].startsWith("RTSP/")) {
            throw new IOException("Invalid RTSP answer: " + status);
        }
        HashMap<String, String> headers = new HashMap<>();
        for (String line = readLine(); !line.isEmpty(); line = readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        for (int i = 0; i < body.length; i++) {
            int value = next();
            if (value == -1) throw new IOException("RTSP answer ended early");
            body[i] = (byte) value;
        }
        return new Response(Integer.parseInt(parts[1]), headers, body);
    }

    public final String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        for (int value = next(); value != '\n'; value = next()) {
            if (value == -1) throw new IOException("AirPlay receiver closed the connection");
            if (value != '\r') line.append((char) value);
        }
        return line.toString();
    }

    /**
     * RFC 2617 digest with the fixed user iTunes, as AirPlay receivers expect.
     */
    public final String digest(String challenge, String method, String password) throws IOException {
        String realm = challengeValue(challenge, "realm");
        String nonce = challengeValue(challenge, "nonce");
        String ha1 = md5("iTunes:" + realm + ":" + password);
        String ha2 = md5(method + ":" + url);
        return "Digest username=\"iTunes\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + url + "\", response=\""
                + md5(ha1 + ":" + nonce + ":" + ha2) + "\"";
    }

    public static String challengeValue(String challenge, String name) {
        int start = challenge.indexOf(name + "=\"");
        if (start < 0) return "";
        start += name.length() + 2;
        return challenge.substring(start, challenge.indexOf('"', start));
    }

    public static String md5(String text) throws IOException {
        try {
            return PairSetupController.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
