/*
 * A stand-in receiver for this project's tests, written for this project: a small AirPlay 2 receiver on 127.0.0.1.
 * It answers the transient pair-setup (SRP-6a over the 3072-bit group of RFC 5054 with SHA-512, PIN 3939, in TLV8),
 * then takes RTSP only in ChaCha20-Poly1305 frames under the keys that pairing gave (HKDF-SHA512, "Control-Salt").
 * The first SETUP opens its event port: once the sender connects there, it sends one sealed updateInfo request
 * ("Events-Salt" keys) and keeps the answer's status line. The second SETUP opens its audio (data) and control
 * ports; it counts the realtime audio packets (RTP payload type 0x60) that open with the stream key (shk).
 */
package receivers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;

import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.modes.ChaCha20Poly1305;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class AirPlay2Receiver implements AutoCloseable {
    private static final BigInteger N = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF", 16);
    private static final BigInteger G = BigInteger.valueOf(5);
    public final ServerSocket rtsp;
    public final DatagramSocket audio, control;
    /** The RTSP methods (for POST, the path) in the order they came; sealed ones after pairing. */
    public final List<String> methods = new CopyOnWriteArrayList<>();
    public final AtomicInteger audioPackets = new AtomicInteger();
    /** The status line with which the sender answered the event. */
    public volatile String eventAnswer;
    private final SecureRandom random = new SecureRandom();
    private volatile ServerSocket events;
    private volatile byte[] streamKey;

    public AirPlay2Receiver() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        rtsp = new ServerSocket(0, 5, loopback);
        audio = new DatagramSocket(new InetSocketAddress(loopback, 0));
        control = new DatagramSocket(new InetSocketAddress(loopback, 0));
        thread("airplay2-rtsp", this::accept);
        thread("airplay2-audio", this::countAudio);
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
                thread("airplay2-session", () -> serve(socket));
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
                int length = packet.getLength();
                // 12-byte RTP header, sealed payload with its 16-byte tag, then the 8 nonce bytes
                if (length > 36 && (buffer[0] & 0xC0) == 0x80 && (buffer[1] & 0x7F) == 0x60 && streamKey != null) {
                    byte[] nonce = new byte[12];
                    System.arraycopy(buffer, length - 8, nonce, 4, 8);
                    if (open(streamKey, nonce, Arrays.copyOfRange(buffer, 4, 12), Arrays.copyOfRange(buffer, 12, length - 8)) != null) {
                        audioPackets.incrementAndGet();
                    }
                }
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads and writes plain until keys are set, then in sealed frames of a 2-byte little-endian length. */
    private static final class Channel {
        final InputStream in;
        final OutputStream out;
        byte[] readKey, writeKey;
        long readCount, writeCount;
        byte[] plain = new byte[0];
        int position;

        Channel(Socket socket) throws IOException {
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        int read() throws IOException {
            if (readKey == null) return in.read();
            if (position == plain.length) {
                byte[] aad = in.readNBytes(2);
                if (aad.length < 2) return -1;
                byte[] sealed = in.readNBytes((aad[0] & 0xFF | (aad[1] & 0xFF) << 8) + 16);
                plain = open(readKey, nonce(readCount++), aad, sealed);
                position = 0;
                if (plain == null) throw new IOException("frame does not open");
            }
            return plain[position++] & 0xFF;
        }

        void write(byte[] data) throws IOException {
            if (writeKey == null) {
                out.write(data);
            } else {
                for (int offset = 0; offset < data.length; offset += 1024) {
                    int length = Math.min(1024, data.length - offset);
                    byte[] aad = {(byte) length, (byte) (length >> 8)};
                    out.write(aad);
                    out.write(seal(writeKey, nonce(writeCount++), aad, Arrays.copyOfRange(data, offset, offset + length)));
                }
            }
            out.flush();
        }

        String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = read(); b != '\n'; b = read()) {
                if (b == -1) return null;
                if (b != '\r') line.write(b);
            }
            return line.toString(StandardCharsets.UTF_8);
        }

        /** The request or status line, the headers (names in lower case, under "") and the body under "body". */
        HashMap<String, Object> readMessage() throws IOException {
            String first = readLine();
            if (first == null) return null;
            HashMap<String, Object> message = new HashMap<>();
            message.put("", first);
            for (String line = readLine(); line != null && !line.isEmpty(); line = readLine()) {
                message.put(line.substring(0, Math.max(line.indexOf(':'), 0)).trim().toLowerCase(Locale.US), line.substring(line.indexOf(':') + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt((String) message.getOrDefault("content-length", "0"))];
            for (int i = 0; i < body.length; i++) body[i] = (byte) read();
            message.put("body", body);
            return message;
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            Channel channel = new Channel(s);
            HashMap<String, byte[]> srp = new HashMap<>();
            for (HashMap<String, Object> request = channel.readMessage(); request != null; request = channel.readMessage()) {
                String[] line = ((String) request.get("")).split(" ");
                byte[] body = (byte[]) request.get("body");
                methods.add(line[0].equals("POST") ? line[1] : line[0]);
                byte[] answer = new byte[0];
                byte[] secret = null;
                if (line[1].equals("/pair-setup")) {
                    answer = pairSetup(srp, tlv(body));
                    secret = srp.get("K");
                } else if (line[0].equals("SETUP")) {
                    answer = setup((NSDictionary) BinaryPropertyListParser.parse(body));
                }
                channel.write(("RTSP/1.0 200 OK\r\nCSeq: " + request.get("cseq") + "\r\nServer: AirTunes/550.10\r\nContent-Length: " + answer.length
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                channel.write(answer);
                if (secret != null && channel.readKey == null) {
                    channel.readKey = hkdf("Control-Salt", secret, "Control-Write-Encryption-Key");
                    channel.writeKey = hkdf("Control-Salt", secret, "Control-Read-Encryption-Key");
                    srp.put("shared", secret);
                }
                if (line[0].equals("SETUP") && events != null && srp.get("shared") != null && !srp.containsKey("events")) {
                    srp.put("events", new byte[0]);
                    byte[] shared = srp.get("shared");
                    thread("airplay2-events", () -> sendEvent(shared));
                }
                if (line[0].equals("TEARDOWN")) return;
            }
        } catch (Exception ignored) {
        }
    }

    /** M1 gets salt and B; M3's proof must match, then M4 carries this side's proof and the session key is kept. */
    private byte[] pairSetup(HashMap<String, byte[]> srp, HashMap<Integer, byte[]> request) throws Exception {
        HashMap<Integer, byte[]> answer = new HashMap<>();
        if (request.get(6)[0] == 1) {
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            BigInteger x = new BigInteger(1, sha(salt, sha("Pair-Setup:3939".getBytes(StandardCharsets.UTF_8))));
            BigInteger v = G.modPow(x, N);
            BigInteger b = new BigInteger(1, bytes(32));
            BigInteger k = new BigInteger(1, sha(unsigned(N), pad(G)));
            BigInteger serverPublic = k.multiply(v).add(G.modPow(b, N)).mod(N);
            srp.put("salt", salt);
            srp.put("v", v.toByteArray());
            srp.put("b", b.toByteArray());
            srp.put("B", unsigned(serverPublic));
            answer.put(6, new byte[]{2});
            answer.put(2, salt);
            answer.put(3, unsigned(serverPublic));
        } else {
            BigInteger clientPublic = new BigInteger(1, request.get(3));
            BigInteger serverPublic = new BigInteger(1, srp.get("B"));
            BigInteger u = new BigInteger(1, sha(pad(clientPublic), pad(serverPublic)));
            BigInteger shared = clientPublic.multiply(new BigInteger(srp.get("v")).modPow(u, N)).mod(N).modPow(new BigInteger(srp.get("b")), N);
            byte[] key = sha(unsigned(shared));
            byte[] groupHash = sha(unsigned(N));
            byte[] generatorHash = sha(unsigned(G));
            for (int i = 0; i < groupHash.length; i++) groupHash[i] ^= generatorHash[i];
            byte[] expected = sha(groupHash, sha("Pair-Setup".getBytes(StandardCharsets.UTF_8)), srp.get("salt"), unsigned(clientPublic),
                    unsigned(serverPublic), key);
            answer.put(6, new byte[]{4});
            if (!Arrays.equals(expected, request.get(4))) {
                answer.put(7, new byte[]{2});
            } else {
                answer.put(4, sha(unsigned(clientPublic), expected, key));
                srp.put("K", key);
            }
        }
        return tlv(answer);
    }

    private byte[] setup(NSDictionary request) throws Exception {
        NSDictionary answer = new NSDictionary();
        if (request.containsKey("streams")) {
            NSDictionary stream = (NSDictionary) ((NSArray) request.get("streams")).objectAtIndex(0);
            streamKey = ((NSData) stream.get("shk")).bytes();
            NSDictionary opened = new NSDictionary();
            opened.put("type", 96);
            opened.put("dataPort", audio.getLocalPort());
            opened.put("controlPort", control.getLocalPort());
            answer.put("streams", new NSArray(opened));
        } else {
            events = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            answer.put("eventPort", events.getLocalPort());
            answer.put("timingPort", 0);
        }
        return BinaryPropertyListWriter.writeToArray(answer);
    }

    /** Waits for the sender on the event port, sends one updateInfo and keeps the answer's status line. */
    private void sendEvent(byte[] shared) {
        try (ServerSocket server = events; Socket socket = server.accept()) {
            Channel channel = new Channel(socket);
            channel.writeKey = hkdf("Events-Salt", shared, "Events-Read-Encryption-Key");
            channel.readKey = hkdf("Events-Salt", shared, "Events-Write-Encryption-Key");
            NSDictionary value = new NSDictionary();
            value.put("name", "Stand-in");
            NSDictionary info = new NSDictionary();
            info.put("type", "updateInfo");
            info.put("value", value);
            byte[] body = BinaryPropertyListWriter.writeToArray(info);
            channel.write(("POST /command RTSP/1.0\r\nCSeq: 1\r\nContent-Type: application/x-apple-binary-plist\r\nContent-Length: "
                    + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            channel.write(body);
            HashMap<String, Object> answer = channel.readMessage();
            eventAnswer = answer != null ? answer.get("") + " CSeq " + answer.get("cseq") : null;
        } catch (Exception ignored) {
        }
    }

    private static HashMap<Integer, byte[]> tlv(byte[] data) {
        HashMap<Integer, byte[]> items = new HashMap<>();
        for (int i = 0; i + 1 < data.length; i += 2 + (data[i + 1] & 0xFF)) {
            byte[] part = Arrays.copyOfRange(data, i + 2, i + 2 + (data[i + 1] & 0xFF));
            items.merge(data[i] & 0xFF, part, (a, b) -> concat(a, b));
        }
        return items;
    }

    private static byte[] tlv(HashMap<Integer, byte[]> items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        items.forEach((type, value) -> {
            for (int offset = 0; offset == 0 || offset < value.length; offset += 255) {
                int length = Math.min(255, value.length - offset);
                out.write(type);
                out.write(length);
                out.write(value, offset, length);
            }
        });
        return out.toByteArray();
    }

    private static byte[] hkdf(String salt, byte[] secret, String info) {
        HKDFBytesGenerator generator = new HKDFBytesGenerator(new SHA512Digest());
        generator.init(new HKDFParameters(secret, salt.getBytes(StandardCharsets.UTF_8), info.getBytes(StandardCharsets.UTF_8)));
        byte[] key = new byte[32];
        generator.generateBytes(key, 0, 32);
        return key;
    }

    private static byte[] nonce(long count) {
        byte[] nonce = new byte[12];
        for (int i = 0; i < 8; i++) nonce[4 + i] = (byte) (count >>> (8 * i));
        return nonce;
    }

    private static byte[] seal(byte[] key, byte[] nonce, byte[] aad, byte[] data) {
        ChaCha20Poly1305 aead = new ChaCha20Poly1305();
        aead.init(true, new AEADParameters(new KeyParameter(key), 128, nonce, aad));
        byte[] out = new byte[aead.getOutputSize(data.length)];
        try {
            aead.doFinal(out, aead.processBytes(data, 0, data.length, out, 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static byte[] open(byte[] key, byte[] nonce, byte[] aad, byte[] sealed) {
        ChaCha20Poly1305 aead = new ChaCha20Poly1305();
        aead.init(false, new AEADParameters(new KeyParameter(key), 128, nonce, aad));
        byte[] out = new byte[aead.getOutputSize(sealed.length)];
        try {
            aead.doFinal(out, aead.processBytes(sealed, 0, sealed.length, out, 0));
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] bytes(int length) {
        byte[] data = new byte[length];
        random.nextBytes(data);
        return data;
    }

    private static byte[] sha(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        for (byte[] part : parts) digest.update(part);
        return digest.digest();
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] data = value.toByteArray();
        return data[0] == 0 && data.length > 1 ? Arrays.copyOfRange(data, 1, data.length) : data;
    }

    private static byte[] pad(BigInteger value) {
        byte[] data = unsigned(value);
        byte[] padded = new byte[384];
        System.arraycopy(data, 0, padded, 384 - data.length, data.length);
        return padded;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    @Override
    public void close() throws IOException {
        rtsp.close();
        audio.close();
        control.close();
        if (events != null) events.close();
    }
}
