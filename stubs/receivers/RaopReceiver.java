/*
 * A stand-in receiver for this project's tests and start, written for this project: a small AirPlay 1 (RAOP)
 * receiver on 127.0.0.1. It answers RTSP over TCP (OPTIONS, ANNOUNCE with SDP, SETUP with its server, control
 * and timing ports, RECORD, SET_PARAMETER, FLUSH, TEARDOWN) and counts the RTP audio packets (payload type
 * 0x60, ALAC) on its audio port. It keeps what it was sent; it decodes and decrypts no audio.
 * Made with pairing on, it asks for device verification in its /info status flags (bit 9), as Apple TVs do,
 * and answers legacy PIN pairing with real cryptography: /pair-pin-start draws the PIN it shows (`pins`),
 * /pair-setup-pin proves it by SRP-6a (RFC 5054 2048-bit group, SHA-1) and takes the client's AES-GCM sealed
 * Ed25519 key, /pair-verify swaps X25519 keys and AES-CTR sealed Ed25519 signatures. It refuses (403) the
 * RTSP requests of a connection that did not verify a paired key.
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
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;

import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

public final class RaopReceiver implements AutoCloseable {
    public final ServerSocket rtsp;
    public final DatagramSocket audio, control, timing;
    /** The RTSP methods in the order they came. */
    public final List<String> methods = new CopyOnWriteArrayList<>();
    /** The text/parameters bodies of SET_PARAMETER (volume, progress). */
    public final List<String> parameters = new CopyOnWriteArrayList<>();
    public final AtomicInteger audioPackets = new AtomicInteger();
    public volatile String sdp;
    /** With pairing on: the PINs this receiver showed, one drawn by each /pair-pin-start; the last counts. */
    public final List<String> pins = new CopyOnWriteArrayList<>();
    private volatile String pin;
    /** The Ed25519 keys of the clients that paired. */
    public final List<String> pairedKeys = new CopyOnWriteArrayList<>();
    public final AtomicInteger verified = new AtomicInteger();
    private final boolean pairing;
    private final SecureRandom random = new SecureRandom();
    private final byte[] seed = new byte[32];
    private static final BigInteger N = new BigInteger("AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050"
            + "A37329CBB4A099ED8193E0757767A13DD52312AB4B03310DCD7F48A9DA04FD50E8083969EDB767B0CF6095179A163AB3661A05FBD5FAAAE8"
            + "2918A9962F0B93B855F97993EC975EEAA80D740ADBF4FF747359D041D5C33EA71D281E446B14773BCA97B43A23FB801676BD207A436C6481"
            + "F1D2B9078717461A5B9D32E688F87748544523B524B0D57D5EA77A2775D2ECFA032CFBDBF52FB3786160279004E57AE6AF874E7303CE5329"
            + "9CCC041C7BC308D82A5698F3A8D0C38271AE35F8E9DBFBB694B5C803D89F7AE435DE236D525F54759B65E372FCD68EF20FA7111F9E4AFF73", 16);
    private static final BigInteger G = BigInteger.valueOf(2);

    /** What one connection has agreed so far in pairing and verification. */
    private static final class Peer {
        String user;
        byte[] salt, sessionKey, clientKey, signingKey, ownKey;
        BigInteger verifier, secret, serverPublic;
        Cipher stream;
        boolean verified;
    }

    public RaopReceiver() throws IOException {
        this(false, 0);
    }

    public RaopReceiver(boolean pairing) throws IOException {
        this(pairing, 0);
    }

    /** A receiver on the given RTSP port (0: a free one), so that one which went away can come back on it. */
    public RaopReceiver(boolean pairing, int port) throws IOException {
        this.pairing = pairing;
        random.nextBytes(seed);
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
            Peer peer = new Peer();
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
                String path = requestLine.split(" ").length > 1 ? requestLine.split(" ")[1] : "";
                methods.add(method.equals("POST") || method.equals("GET") ? path : method);
                String extra = "", status = "200 OK";
                byte[] answer = new byte[0];
                if (method.equals("POST") || method.equals("GET")) {
                    try {
                        answer = pairing(peer, path, body);
                    } catch (Exception refused) {
                        answer = null;
                    }
                    if (answer == null) {
                        status = "470 Connection Authorization Required";
                        answer = new byte[0];
                    }
                    method = "";
                } else if (pairing && !peer.verified && !method.equals("OPTIONS")) {
                    status = "403 Forbidden";
                    method = "";
                }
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
                out.write(("RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\nServer: AirTunes/105.1\r\n" + extra + "Content-Length: "
                        + answer.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(answer);
                out.flush();
                if (method.equals("TEARDOWN")) return;
            }
        } catch (IOException ignored) {
        }
    }

    /** The body of a pairing answer, or null to refuse the request. */
    private byte[] pairing(Peer peer, String path, byte[] body) throws Exception {
        switch (path) {
            case "/info": {
                NSDictionary info = new NSDictionary();
                info.put("statusFlags", pairing ? 0x204 : 0x4);
                return BinaryPropertyListWriter.writeToArray(info);
            }
            case "/pair-pin-start":
                pin = String.format("%04d", random.nextInt(10000));
                pins.add(pin);
                return new byte[0];
            case "/pair-setup-pin":
                return pairSetup(peer, (NSDictionary) BinaryPropertyListParser.parse(body));
            case "/pair-verify":
                return pairVerify(peer, body);
            default:
                return null;
        }
    }

    private byte[] pairSetup(Peer peer, NSDictionary request) throws Exception {
        NSDictionary answer = new NSDictionary();
        if (request.containsKey("user")) {
            // SRP step 1: salt and the public value B = k v + g^b for the shown PIN
            peer.user = request.get("user").toJavaObject().toString();
            peer.salt = new byte[16];
            random.nextBytes(peer.salt);
            BigInteger x = new BigInteger(1, sha("SHA-1", peer.salt, sha("SHA-1", (peer.user + ":" + pin).getBytes(StandardCharsets.UTF_8))));
            peer.verifier = G.modPow(x, N);
            peer.secret = new BigInteger(1, bytes(32));
            BigInteger k = new BigInteger(1, sha("SHA-1", unsigned(N), pad(G)));
            peer.serverPublic = k.multiply(peer.verifier).add(G.modPow(peer.secret, N)).mod(N);
            answer.put("salt", new NSData(peer.salt));
            answer.put("pk", new NSData(unsigned(peer.serverPublic)));
        } else if (request.containsKey("proof")) {
            // SRP step 2: the client's proof M1 must match, else the PIN was wrong
            byte[] clientPublicBytes = ((NSData) request.get("pk")).bytes();
            BigInteger clientPublic = new BigInteger(1, clientPublicBytes);
            BigInteger u = new BigInteger(1, sha("SHA-1", pad(clientPublic), pad(peer.serverPublic)));
            byte[] shared = unsigned(clientPublic.multiply(peer.verifier.modPow(u, N)).mod(N).modPow(peer.secret, N));
            byte[] key = concat(sha("SHA-1", shared, new byte[]{0, 0, 0, 0}), sha("SHA-1", shared, new byte[]{0, 0, 0, 1}));
            byte[] groupHash = sha("SHA-1", unsigned(N));
            byte[] generatorHash = sha("SHA-1", unsigned(G));
            for (int i = 0; i < groupHash.length; i++) groupHash[i] ^= generatorHash[i];
            byte[] expected = sha("SHA-1", groupHash, sha("SHA-1", peer.user.getBytes(StandardCharsets.UTF_8)), peer.salt, clientPublicBytes,
                    unsigned(peer.serverPublic), key);
            byte[] proof = ((NSData) request.get("proof")).bytes();
            if (!Arrays.equals(expected, proof)) return null;
            peer.sessionKey = key;
            answer.put("proof", new NSData(sha("SHA-1", clientPublicBytes, proof, key)));
        } else {
            // step 3: the client's Ed25519 key, AES-GCM sealed with keys from the session key
            byte[] iv = Arrays.copyOf(sha("SHA-512", "Pair-Setup-AES-IV".getBytes(StandardCharsets.UTF_8), peer.sessionKey), 16);
            iv[15]++;
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha("SHA-512", "Pair-Setup-AES-Key".getBytes(StandardCharsets.UTF_8),
                    peer.sessionKey), 16), "AES"), new GCMParameterSpec(128, iv));
            byte[] key = cipher.doFinal(concat(((NSData) request.get("epk")).bytes(), ((NSData) request.get("authTag")).bytes()));
            pairedKeys.add(hex(key));
            return new byte[0];
        }
        return BinaryPropertyListWriter.writeToArray(answer);
    }

    private byte[] pairVerify(Peer peer, byte[] body) throws Exception {
        if (body[0] == 1) {
            peer.clientKey = Arrays.copyOfRange(body, 4, 36);
            peer.signingKey = Arrays.copyOfRange(body, 36, 68);
            byte[] privateKey = new byte[32];
            X25519.generatePrivateKey(random, privateKey);
            peer.ownKey = new byte[32];
            X25519.generatePublicKey(privateKey, 0, peer.ownKey, 0);
            byte[] shared = new byte[32];
            X25519.calculateAgreement(privateKey, 0, peer.clientKey, 0, shared, 0);
            peer.stream = Cipher.getInstance("AES/CTR/NoPadding");
            peer.stream.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha("SHA-512", "Pair-Verify-AES-Key".getBytes(StandardCharsets.UTF_8),
                    shared), 16), "AES"), new IvParameterSpec(Arrays.copyOf(sha("SHA-512", "Pair-Verify-AES-IV".getBytes(StandardCharsets.UTF_8), shared), 16)));
            byte[] signed = concat(peer.ownKey, peer.clientKey);
            byte[] signature = new byte[64];
            Ed25519.sign(seed, 0, signed, 0, signed.length, signature, 0);
            return concat(peer.ownKey, peer.stream.update(signature));
        }
        byte[] signature = peer.stream.update(body, 4, 64);
        byte[] signed = concat(peer.clientKey, peer.ownKey);
        if (!pairedKeys.contains(hex(peer.signingKey)) || !Ed25519.verify(signature, 0, peer.signingKey, 0, signed, 0, signed.length)) return null;
        peer.verified = true;
        verified.incrementAndGet();
        return new byte[0];
    }

    private byte[] bytes(int length) {
        byte[] data = new byte[length];
        random.nextBytes(data);
        return data;
    }

    private static byte[] sha(String algorithm, byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        for (byte[] part : parts) digest.update(part);
        return digest.digest();
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] data = value.toByteArray();
        return data[0] == 0 && data.length > 1 ? Arrays.copyOfRange(data, 1, data.length) : data;
    }

    private static byte[] pad(BigInteger value) {
        byte[] data = unsigned(value);
        byte[] padded = new byte[256];
        System.arraycopy(data, 0, padded, 256 - data.length, data.length);
        return padded;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    private static String hex(byte[] data) {
        return new BigInteger(1, data).toString(16);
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
