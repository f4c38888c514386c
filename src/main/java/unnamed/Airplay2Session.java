package unnamed;

import android.os.Build;

import app.weltalor.util.CommonUtils;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

/**
 * An AirPlay 2 session: the RTSP connection is first authenticated, by pair-verify with the
 * credentials that PIN pairing stored or else by transient pair-setup (PIN 3939), and from then
 * on every request and answer travels ChaCha20-Poly1305 sealed. Two SETUPs with binary plists
 * open the session (NTP timing against the output's timing port, and the event channel, which
 * RtspEventChannel reads) and one realtime ALAC stream, whose packets the output seals with the
 * shared key given here.
 */
public final class Airplay2Session extends RaopSession {
    public byte[] writeKey;
    public byte[] readKey;
    public long writeCount;
    public long readCount;
    public byte[] plain = new byte[0];
    public int plainPos;
    public Socket eventSocket;

    public Airplay2Session(AirPlaySink sink) {
        super(sink);
    }

    @Override
    public final void onFinish() throws Exception {
        open();
        byte[] secret = pair();
        writeKey = CompatUtils.hkdfSha512("Control-Salt".getBytes(StandardCharsets.UTF_8), secret, "Control-Write-Encryption-Key".getBytes(StandardCharsets.UTF_8));
        readKey = CompatUtils.hkdfSha512("Control-Salt".getBytes(StandardCharsets.UTF_8), secret, "Control-Read-Encryption-Key".getBytes(StandardCharsets.UTF_8));

        String deviceId = sink.instanceId.substring(0, 12).replaceAll("(..)(?!$)", "$1:");
        NSDictionary session = new NSDictionary();
        session.put("deviceID", deviceId);
        session.put("macAddress", deviceId);
        session.put("sessionUUID", UUID.randomUUID().toString().toUpperCase());
        session.put("groupUUID", sink.groupUuid != null ? sink.groupUuid : UUID.randomUUID().toString().toUpperCase());
        session.put("groupContainsGroupLeader", false);
        session.put("isMultiSelectAirPlay", true);
        session.put("name", CommonUtils.getDeviceName());
        session.put("model", Build.MODEL != null ? Build.MODEL : "Android");
        session.put("sourceVersion", "550.10");
        session.put("timingProtocol", "NTP");
        session.put("timingPort", sink.timingPort);
        NSDictionary sessionAnswer = plist(request("SETUP", "application/x-apple-binary-plist", BinaryPropertyListWriter.writeToArray(session), null));
        int eventPort = integer(sessionAnswer, "eventPort");
        if (eventPort > 0) {
            // The receiver wants the event channel open while the session lasts.
            eventSocket = new Socket();
            eventSocket.connect(new InetSocketAddress(host, eventPort), 10000);
            new Thread(new DispatchRunnable(1, new RtspEventChannel(eventSocket, secret)), "AirPlay2Events").start();
        }

        byte[] sharedKey = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(sharedKey);
        NSDictionary stream = new NSDictionary();
        stream.put("type", 96);
        stream.put("ct", 2);
        stream.put("audioFormat", 0x40000);
        stream.put("spf", 352);
        stream.put("sr", 44100);
        stream.put("audioMode", "default");
        stream.put("controlPort", sink.controlPort);
        stream.put("latencyMin", 11025);
        stream.put("latencyMax", 88200);
        stream.put("shk", new NSData(sharedKey));
        stream.put("streamConnectionID", random.nextLong() & Long.MAX_VALUE);
        stream.put("supportsDynamicStreamID", false);
        stream.put("isMedia", true);
        NSDictionary streams = new NSDictionary();
        streams.put("streams", new NSArray(stream));
        NSDictionary streamAnswer = plist(request("SETUP", "application/x-apple-binary-plist", BinaryPropertyListWriter.writeToArray(streams), null));
        NSObject answered = streamAnswer.get("streams");
        if (!(answered instanceof NSArray) || ((NSArray) answered).count() == 0) {
            throw new IOException("AirPlay 2 receiver " + sink.getDisplayName() + " did not return expected binary plist content");
        }
        NSDictionary first = (NSDictionary) ((NSArray) answered).objectAtIndex(0);
        sink.dataAddress = new InetSocketAddress(host, integer(first, "dataPort"));
        sink.controlAddress = new InetSocketAddress(host, integer(first, "controlPort"));
        sink.setSecretKey(new SecretBytes(sharedKey));
    }

    public static NSDictionary plist(Response response) throws IOException {
        try {
            NSObject parsed = BinaryPropertyListParser.parse(response.body);
            if (parsed instanceof NSDictionary) return (NSDictionary) parsed;
        } catch (Exception e) {
            throw new IOException("AirPlay 2 receiver did not return expected binary plist content", e);
        }
        throw new IOException("AirPlay 2 receiver did not return expected binary plist content");
    }

    public static int integer(NSDictionary dictionary, String key) {
        NSObject value = dictionary.get(key);
        return value instanceof NSNumber ? ((NSNumber) value).intValue() : 0;
    }

    /**
     * Pair-verify when PIN pairing stored credentials for this device, else transient pair-setup.
     * Returns the secret the control channel keys come from.
     */
    public final byte[] pair() throws IOException, GeneralSecurityException {
        String credentials = sink.hardwareAddress != null ? PairSetupController.loadCredentials(sink.hardwareAddress) : null;
        return credentials != null ? pairVerify(credentials) : pairSetupTransient();
    }

    public final HashMap<Integer, byte[]> post(String path, HashMap<Integer, byte[]> tlv, String hkp) throws IOException {
        Response response = requestAt("POST", path, "application/octet-stream", DrawableUtils2.encodeByteGroups(tlv), "X-Apple-HKP: " + hkp + "\r\n");
        HashMap<Integer, byte[]> answer = DrawableUtils2.decodeByteGroups(response.body);
        byte[] error = answer.get(7);
        if (error != null && error.length > 0) {
            throw new PairingException(error[0] & 0xFF, "AirPlay 2 " + path + " of " + sink.getDisplayName() + " failed with error " + (error[0] & 0xFF));
        }
        return answer;
    }

    /**
     * The credentials are the hex fields server key, signing seed, server id and client id.
     */
    public final byte[] pairVerify(String credentials) throws IOException, GeneralSecurityException {
        String[] fields = credentials.split(":");
        byte[] serverKey = fromHex(fields[0]);
        byte[] seed = fromHex(fields[1]);
        byte[] clientId = fromHex(fields[3]);
        byte[] privateKey = new byte[32];
        X25519.generatePrivateKey(new SecureRandom(), privateKey);
        byte[] publicKey = new byte[32];
        X25519.generatePublicKey(privateKey, 0, publicKey, 0);

        HashMap<Integer, byte[]> m1 = new HashMap<>();
        m1.put(6, new byte[]{1});
        m1.put(3, publicKey);
        HashMap<Integer, byte[]> m2 = post("/pair-verify", m1, "3");
        byte[] accessoryKey = m2.get(3);
        byte[] encrypted = m2.get(5);
        if (accessoryKey == null || encrypted == null) {
            throw new IOException("AirPlay 2 pair-verify M2 is incomplete");
        }
        byte[] shared = new byte[32];
        if (!X25519.calculateAgreement(privateKey, 0, accessoryKey, 0, shared, 0)) {
            throw new IOException("AirPlay 2 pair-verify got an invalid key");
        }
        byte[] key = CompatUtils.hkdfSha512("Pair-Verify-Encrypt-Salt".getBytes(StandardCharsets.UTF_8), shared, "Pair-Verify-Encrypt-Info".getBytes(StandardCharsets.UTF_8));
        byte[] inner = PacketCipher.seal(false, key, PacketCipher.nonce("PV-Msg02"), null, encrypted);
        if (inner == null) {
            throw new IOException("AirPlay 2 pair-verify M2 could not be decrypted");
        }
        HashMap<Integer, byte[]> accessory = DrawableUtils2.decodeByteGroups(inner);
        byte[] signed = concat(accessoryKey, accessory.get(1), publicKey);
        byte[] signature = accessory.get(10);
        if (signature == null || !Ed25519.verify(signature, 0, serverKey, 0, signed, 0, signed.length)) {
            throw new IOException("AirPlay 2 pair-verify: the receiver's signature does not match the stored pairing");
        }

        byte[] proof = concat(publicKey, clientId, accessoryKey);
        byte[] ownSignature = new byte[Ed25519.SIGNATURE_SIZE];
        Ed25519.sign(seed, 0, proof, 0, proof.length, ownSignature, 0);
        HashMap<Integer, byte[]> m3inner = new HashMap<>();
        m3inner.put(1, clientId);
        m3inner.put(10, ownSignature);
        HashMap<Integer, byte[]> m3 = new HashMap<>();
        m3.put(6, new byte[]{3});
        m3.put(5, PacketCipher.seal(true, key, PacketCipher.nonce("PV-Msg03"), null, DrawableUtils2.encodeByteGroups(m3inner)));
        post("/pair-verify", m3, "3");
        return shared;
    }

    /**
     * Pair-setup without storing anything (flag 0x10), as receivers without access control allow
     * it, with the fixed PIN 3939; the SRP session key is the shared secret.
     */
    public final byte[] pairSetupTransient() throws IOException {
        HashMap<Integer, byte[]> m1 = new HashMap<>();
        m1.put(0, new byte[]{0});
        m1.put(6, new byte[]{1});
        m1.put(19, new byte[]{0x10});
        HashMap<Integer, byte[]> m2 = post("/pair-setup", m1, "4");
        byte[] salt = m2.get(2);
        byte[] serverKey = m2.get(3);
        if (salt == null || serverKey == null) {
            throw new IOException("AirPlay 2 transient pair-setup M2 is incomplete");
        }
        SrpPairSetupSession srp;
        try {
            srp = new SrpPairSetupSession("3939", null);
        } catch (Exception e) {
            throw new IOException(e);
        }
        HashMap<Integer, byte[]> m3 = new HashMap<>();
        m3.put(6, new byte[]{3});
        m3.put(3, srp.getPublicKeyBytes());
        m3.put(4, srp.computeClientProof(salt, serverKey));
        HashMap<Integer, byte[]> m4 = post("/pair-setup", m3, "4");
        byte[] serverProof = m4.get(4);
        if (serverProof == null || !Arrays.equals(serverProof, srp.hash(SrpPairSetupSession.toUnsignedBytes(srp.publicKey), srp.proof, srp.sessionKey))) {
            throw new IOException("AirPlay 2 transient pair-setup: server proof verification failed");
        }
        return srp.sessionKey;
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part != null) out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    public static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * Once the keys exist, requests go out in frames of at most 1024 bytes: a 2-byte
     * little-endian length, sealed with that length as associated data.
     */
    @Override
    public final void write(byte[] data) throws IOException {
        if (writeKey == null) {
            super.write(data);
            return;
        }
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 1024) {
            int length = Math.min(1024, data.length - offset);
            byte[] aad = {(byte) length, (byte) (length >> 8)};
            frames.write(aad, 0, 2);
            byte[] sealed = PacketCipher.seal(true, writeKey, PacketCipher.nonce(writeCount++), aad, Arrays.copyOfRange(data, offset, offset + length));
            frames.write(sealed, 0, sealed.length);
        }
        super.write(frames.toByteArray());
    }

    @Override
    public final int next() throws IOException {
        if (readKey == null) {
            return super.next();
        }
        if (plainPos == plain.length) {
            byte[] aad = {(byte) super.next(), (byte) super.next()};
            int length = (aad[0] & 0xFF) | (aad[1] & 0xFF) << 8;
            byte[] sealed = new byte[length + 16];
            for (int i = 0; i < sealed.length; i++) {
                int value = super.next();
                if (value == -1) return -1;
                sealed[i] = (byte) value;
            }
            plain = PacketCipher.seal(false, readKey, PacketCipher.nonce(readCount++), aad, sealed);
            plainPos = 0;
            if (plain == null) {
                throw new IOException("AirPlay 2 answer could not be decrypted");
            }
        }
        return plain[plainPos++] & 0xFF;
    }

    /**
     * The receiver drops a session that sends no feedback for a while.
     */
    @Override
    public final void onReset() throws IOException {
        requestAt("POST", "/feedback", null, null, null);
    }

    @Override
    public final void close() {
        try {
            if (eventSocket != null) eventSocket.close();
        } catch (IOException ignored) {
        }
        super.close();
    }

    /**
     * Pauses or resumes shared (PTP-timed) playback at the sink's current anchor.
     */
    public final void setPaused(boolean paused) throws IOException {
        NSDictionary anchor = new NSDictionary();
        anchor.put("rate", paused ? 0 : 1);
        anchor.put("rtpTime", Integer.toUnsignedLong(sink.startOffset));
        long now = System.currentTimeMillis();
        anchor.put("networkTimeSecs", now / 1000L);
        anchor.put("networkTimeFrac", ((now % 1000L) << 32) / 1000L);
        synchronized (SharedPtpSender.LOCK) {
            if (SharedPtpSender.instance != null) {
                anchor.put("networkTimeTimelineID", SharedPtpSender.instance.clockIdentity);
            }
        }
        request("SETRATEANCHORTIME", "application/x-apple-binary-plist", BinaryPropertyListWriter.writeToArray(anchor), null);
    }
}
