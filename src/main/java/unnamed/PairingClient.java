package unnamed;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

/**
 * The legacy AirPlay PIN pairing of receivers from before AirPlay 2 (Apple TV 3): /pair-pin-start
 * makes the receiver show a PIN; /pair-setup-pin then proves that PIN by SRP-6a (the 2048-bit group
 * of RFC 5054, SHA-1, user clientId) in three binary-plist steps and hands over this client's
 * Ed25519 public key, AES-GCM sealed with keys derived from the SRP session key. A paired receiver
 * later takes a connection that proves this key by /pair-verify.
 */
public final class PairingClient {
    public static final BigInteger MODULUS = new BigInteger("AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050"
            + "A37329CBB4A099ED8193E0757767A13DD52312AB4B03310DCD7F48A9DA04FD50E8083969EDB767B0CF6095179A163AB3661A05FBD5FAAAE8"
            + "2918A9962F0B93B855F97993EC975EEAA80D740ADBF4FF747359D041D5C33EA71D281E446B14773BCA97B43A23FB801676BD207A436C6481"
            + "F1D2B9078717461A5B9D32E688F87748544523B524B0D57D5EA77A2775D2ECFA032CFBDBF52FB3786160279004E57AE6AF874E7303CE5329"
            + "9CCC041C7BC308D82A5698F3A8D0C38271AE35F8E9DBFBB694B5C803D89F7AE435DE236D525F54759B65E372FCD68EF20FA7111F9E4AFF73", 16);
    public static final BigInteger GENERATOR = BigInteger.valueOf(2);
    public final InetSocketAddress address;
    public final SecureRandom random = new SecureRandom();
    public final byte[] seed = new byte[32];
    public final String clientId;

    /**
     * The Ed25519 seed and the 16 hex digits of clientId are drawn anew for every new pairing.
     */
    public PairingClient(InetSocketAddress address) {
        this.address = address;
        random.nextBytes(seed);
        clientId = String.format("%016X", random.nextLong());
    }

    /**
     * A client of an earlier pairing, from the "clientId@seed" that getCredentials gave.
     */
    public PairingClient(InetSocketAddress address, String credentials) {
        this.address = address;
        clientId = credentials.substring(0, credentials.indexOf('@'));
        byte[] stored = Airplay2Session.fromHex(credentials.substring(credentials.indexOf('@') + 1));
        System.arraycopy(stored, 0, seed, 0, seed.length);
    }

    public String getCredentials() {
        return clientId + "@" + PairSetupController.toHex(seed);
    }

    /**
     * The three steps share one connection, to which the receiver binds its SRP state. A wrong PIN
     * makes the receiver refuse the proof of the second step.
     */
    public void doPairing(String pin) throws Exception {
        try (Socket socket = connect()) {
            NSDictionary start = new NSDictionary();
            start.put("method", "pin");
            start.put("user", clientId);
            NSDictionary challenge = post(socket, "/pair-setup-pin", start);
            byte[] salt = ((NSData) challenge.get("salt")).bytes();
            BigInteger serverPublic = new BigInteger(1, ((NSData) challenge.get("pk")).bytes());

            byte[] secret = new byte[32];
            random.nextBytes(secret);
            BigInteger privateValue = new BigInteger(1, secret);
            BigInteger clientPublic = GENERATOR.modPow(privateValue, MODULUS);
            BigInteger multiplier = new BigInteger(1, sha1(unsigned(MODULUS), pad(GENERATOR)));
            BigInteger scrambler = new BigInteger(1, sha1(pad(clientPublic), pad(serverPublic)));
            BigInteger verifier = new BigInteger(1, sha1(salt, sha1((clientId + ":" + pin).getBytes(StandardCharsets.UTF_8))));
            byte[] shared = unsigned(serverPublic.subtract(multiplier.multiply(GENERATOR.modPow(verifier, MODULUS))).mod(MODULUS)
                    .modPow(privateValue.add(scrambler.multiply(verifier)), MODULUS));
            // The session key is SHA-1(S | 00000000) followed by SHA-1(S | 00000001).
            byte[] sessionKey = concat(sha1(shared, new byte[]{0, 0, 0, 0}), sha1(shared, new byte[]{0, 0, 0, 1}));
            byte[] groupHash = sha1(unsigned(MODULUS));
            byte[] generatorHash = sha1(unsigned(GENERATOR));
            for (int i = 0; i < groupHash.length; i++) {
                groupHash[i] ^= generatorHash[i];
            }
            byte[] proof = sha1(groupHash, sha1(clientId.getBytes(StandardCharsets.UTF_8)), salt, unsigned(clientPublic),
                    unsigned(serverPublic), sessionKey);
            NSDictionary response = new NSDictionary();
            response.put("pk", new NSData(unsigned(clientPublic)));
            response.put("proof", new NSData(proof));
            post(socket, "/pair-setup-pin", response);

            // Key and IV are the first 16 bytes of SHA-512 over a label and the session key; the
            // IV's last byte is then raised by one.
            byte[] aesKey = Arrays.copyOf(sha512("Pair-Setup-AES-Key", sessionKey), 16);
            byte[] iv = Arrays.copyOf(sha512("Pair-Setup-AES-IV", sessionKey), 16);
            iv[15]++;
            byte[] publicKey = new byte[Ed25519.PUBLIC_KEY_SIZE];
            Ed25519.generatePublicKey(seed, 0, publicKey, 0);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(publicKey);
            NSDictionary key = new NSDictionary();
            key.put("epk", new NSData(Arrays.copyOf(sealed, publicKey.length)));
            key.put("authTag", new NSData(Arrays.copyOfRange(sealed, publicKey.length, sealed.length)));
            post(socket, "/pair-setup-pin", key);
        }
    }

    /**
     * Legacy pair-verify on the RTSP connection of the session: this client's X25519 key and
     * Ed25519 key go out; the receiver answers its X25519 key and its signature, AES-128-CTR sealed
     * with key and IV from SHA-512 over a label and the shared secret. This client's signature of
     * both X25519 keys follows in the same key stream. False when the receiver refuses it.
     */
    public boolean verify(RaopSession session) throws Exception {
        byte[] privateKey = new byte[32];
        X25519.generatePrivateKey(random, privateKey);
        byte[] publicKey = new byte[32];
        X25519.generatePublicKey(privateKey, 0, publicKey, 0);
        byte[] signingKey = new byte[Ed25519.PUBLIC_KEY_SIZE];
        Ed25519.generatePublicKey(seed, 0, signingKey, 0);
        RaopSession.Response answer = session.exchange("POST", "/pair-verify", "application/octet-stream",
                concat(concat(new byte[]{1, 0, 0, 0}, publicKey), signingKey), null);
        if (answer.status != 200 || answer.body.length < 96) {
            return false;
        }
        byte[] receiverKey = Arrays.copyOf(answer.body, 32);
        byte[] shared = new byte[32];
        if (!X25519.calculateAgreement(privateKey, 0, receiverKey, 0, shared, 0)) {
            return false;
        }
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha512("Pair-Verify-AES-Key", shared), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(sha512("Pair-Verify-AES-IV", shared), 16)));
        // The receiver's signature took the first 64 bytes of the key stream.
        cipher.update(answer.body, 32, 64);
        byte[] signed = concat(publicKey, receiverKey);
        byte[] signature = new byte[Ed25519.SIGNATURE_SIZE];
        Ed25519.sign(seed, 0, signed, 0, signed.length, signature, 0);
        return session.exchange("POST", "/pair-verify", "application/octet-stream", concat(new byte[4], cipher.update(signature)), null).status == 200;
    }

    public Socket connect() throws IOException {
        Socket socket = new Socket();
        socket.connect(address, 10000);
        socket.setSoTimeout(30000);
        return socket;
    }

    /**
     * One request on the open connection. Any status but 200 fails; an answer without a body
     * gives null.
     */
    public NSDictionary post(Socket socket, String path, NSDictionary body) throws Exception {
        byte[] data = body != null ? BinaryPropertyListWriter.writeToArray(body) : new byte[0];
        OutputStream out = socket.getOutputStream();
        out.write(("POST " + path + " HTTP/1.1\r\nUser-Agent: AirPlay/320.20\r\nConnection: keep-alive\r\n"
                + (body != null ? "Content-Type: application/x-apple-binary-plist\r\n" : "")
                + "Content-Length: " + data.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.flush();
        InputStream in = socket.getInputStream();
        int status = 0;
        int length = 0;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            if (status == 0) {
                String[] parts = line.split(" ");
                status = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
            } else if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
                length = Integer.parseInt(line.substring("content-length:".length()).trim());
            }
        }
        byte[] answer = new byte[length];
        new DataInputStream(in).readFully(answer);
        if (status != 200) {
            throw new IOException("AirPlay pairing " + path + " at " + address + " failed with status " + status);
        }
        return length > 0 ? (NSDictionary) BinaryPropertyListParser.parse(answer) : null;
    }

    /**
     * Reads byte by byte, so nothing after the line is taken from the stream; the end of the
     * stream ends the line.
     */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    public static byte[] sha1(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    public static byte[] sha512(String label, byte[] key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        digest.update(label.getBytes(StandardCharsets.UTF_8));
        return digest.digest(key);
    }

    public static byte[] unsigned(BigInteger value) {
        return SrpPairSetupSession.toUnsignedBytes(value);
    }

    /**
     * Left-pads with zeros to the 256 bytes of the modulus.
     */
    public static byte[] pad(BigInteger value) {
        byte[] data = unsigned(value);
        byte[] padded = new byte[256];
        System.arraycopy(data, 0, padded, padded.length - data.length, data.length);
        return padded;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
