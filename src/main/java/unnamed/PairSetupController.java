/*
 * Runs the client side of an AirPlay pair-setup exchange over one HTTP/1.1 socket to the sink,
 * then stores the resulting credentials in shared preferences. startPairing must come first: it
 * creates the local Ed25519 identity, opens the socket, sends pin-start and the M1 TLV, and keeps
 * the salt and server public key from M2. pairSetup(pin) then reuses that socket and those fields
 * to send M3 and M5 and to check M4 and M6, saving credentials keyed by the sink's MAC. Every TLV
 * request goes through sendTlvRequest and readHttpResponse, and checked exceptions escape
 * unchanged through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.weltalor.WeltaLorApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.bouncycastle.math.ec.rfc8032.Ed25519;

public final class PairSetupController {
    /**
     * Target device: its host, its getPriority() value (used as the port) and its hardwareAddress
     * are read here.
     */
    public final AirPlaySink sink;
    /**
     * Opened by startPairing and used by every later request; pairSetup closes it on success.
     */
    public Socket socket;
    public BufferedInputStream in;
    public String clientId;
    /**
     * 32-byte Ed25519 private seed made by ensureKeys. It signs M5 and is written hex-encoded into
     * the stored credentials.
     */
    public byte[] seed;
    public byte[] publicKey;
    /**
     * Salt (M2 tag 2) and the server SRP public key (M2 tag 3). Both must be set by startPairing
     * before pairSetup computes its proof.
     */
    public byte[] salt;
    public byte[] serverPublicKey;

    public PairSetupController(AirPlaySink sink) {
        this.sink = sink;
    }

    /**
     * Two lowercase hex digits per byte, negative bytes included: {0x0A, (byte) 0xFF} gives
     * "0aff", and an empty array gives "".
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Builds, but does not throw, the error for a failed step. A non-empty tag 7 is read as an
     * unsigned error code and labelled by step: 1 is M2, 2 is M4, 3 is M6, and anything else is
     * UNKNOWN. Example: step 2 with tag 7 = {0x06} gives PairingException(6, "M4: Server returned
     * error code: 6"). A missing or empty tag 7 gives a plain IOException carrying defaultMsg.
     */
    public static IOException createError(int step, HashMap<Integer, byte[]> response, String defaultMsg) {
        byte[] errorBytes = response.get(7);
        Integer errorCode = (errorBytes != null && errorBytes.length > 0) ? (errorBytes[0] & 0xFF) : null;
        if (errorCode != null) {
            String stepName;
            switch (step) {
                case 1: stepName = "M2"; break;
                case 2: stepName = "M4"; break;
                case 3: stepName = "M6"; break;
                default: stepName = "UNKNOWN"; break;
            }
            String detail = stepName + ": Server returned error code: " + errorCode;
            return new PairingException(errorCode, detail);
        }
        return new IOException(defaultMsg);
    }

    public final void closeSocket() {
        try {
            if (in != null) in.close();
            if (socket != null) socket.close();
        } catch (IOException ignored) {}
    }

    /**
     * Must run before pairSetup. Any failure, checked or not, propagates unchanged through
     * sneakyThrow.
     */
    public final void startPairing() {
        try {
            ensureKeys();
            // The port is whatever getPriority() returns. The same host and port go into every
            // Host header.
            socket = new Socket(sink.host, sink.getPriority());
            socket.setKeepAlive(true);
            in = new BufferedInputStream(socket.getInputStream());

            // An I/O error or a non-200 reply to pin-start is swallowed, so the exchange still
            // goes on to M1.
            try {
                sendPinStart();
            } catch (IOException ignored) {}
            try { Thread.sleep(500); } catch (InterruptedException ignored) {}

            // M1: tag 6 carries the message number 1, and tag 0 carries a single zero byte.
            HashMap<Integer, byte[]> m1 = new HashMap<>();
            m1.put(0, new byte[]{0});
            m1.put(6, new byte[]{1});
            HashMap<Integer, byte[]> m2 = DrawableUtils2.decodeByteGroups(sendTlvRequest(m1));
            salt = m2.get(2);
            serverPublicKey = m2.get(3);
            // Both values feed the M3 proof, so a reply lacking either one fails here. The error
            // reports the server's tag 7 code when the server sent one.
            if (salt == null || serverPublicKey == null) {
                throw createError(1, m2, "Invalid M2 response from server. Tags: " + m2.keySet());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Needs the socket, salt and server key set by startPairing. ensureKeys only fills fields that
     * are still null, so the seed and client id used since M1 are kept.
     */
    public final void pairSetup(String pin) {
        try {
            ensureKeys();
            SrpPairSetupSession srp = new SrpPairSetupSession(pin, seed);
            byte[] aBytes = srp.getPublicKeyBytes();

            // M3 sends the SRP public key in tag 3 and, in tag 4, the client proof computed from
            // the M2 salt and server key.
            HashMap<Integer, byte[]> m3 = new HashMap<>();
            m3.put(6, new byte[]{3});
            m3.put(3, aBytes);
            m3.put(4, srp.computeClientProof(salt, serverPublicKey));
            HashMap<Integer, byte[]> m4 = DrawableUtils2.decodeByteGroups(sendTlvRequest(m3));

            byte[] serverProof = m4.get(4);
            if (serverProof == null) {
                throw createError(2, m4, "M4: Missing server proof. Received tags: " + m4.keySet());
            }
            // A proof mismatch, like a failed decryption below, ends pairing with an error before
            // any credentials are stored; the caller closes the socket.
            if (!Arrays.equals(srp.hash(SrpPairSetupSession.toUnsignedBytes(srp.publicKey), srp.proof, srp.sessionKey), serverProof)) {
                throw new IOException("M4: Server proof verification failed");
            }

            byte[] sessionKey = srp.sessionKey;
            Charset utf8 = StandardCharsets.UTF_8;
            // Derives two keys from the SRP session key with HKDF-SHA512 under different salt and
            // info strings. One key only enters the signed message; the other seals M5 and opens
            // M6.
            byte[] signKey = CompatUtils.hkdfSha512("Pair-Setup-Controller-Sign-Salt".getBytes(utf8), sessionKey, "Pair-Setup-Controller-Sign-Info".getBytes(utf8));
            byte[] encryptKey = CompatUtils.hkdfSha512("Pair-Setup-Encrypt-Salt".getBytes(utf8), sessionKey, "Pair-Setup-Encrypt-Info".getBytes(utf8));

            // The signed message is signKey, then the UTF-8 client id, then the public key.
            // Signing with the seed that publicKey was derived from lets the server check the
            // signature against tag 3 of M5.
            ByteArrayOutputStream signData = new ByteArrayOutputStream();
            signData.write(signKey);
            signData.write(clientId.getBytes(utf8));
            signData.write(publicKey);
            byte[] signData2 = signData.toByteArray();
            byte[] signature = new byte[Ed25519.SIGNATURE_SIZE];
            Ed25519.sign(seed, 0, signData2, 0, signData2.length, signature, 0);

            HashMap<Integer, byte[]> m5inner = new HashMap<>();
            m5inner.put(1, clientId.getBytes(utf8));
            m5inner.put(3, publicKey);
            m5inner.put(10, signature);

            // The inner TLV (id, public key, signature) is sealed with the encrypt key and the
            // PS-Msg05 nonce. The outer TLV carries message number 5 and the ciphertext in tag 5.
            byte[] encrypted = PacketCipher.seal(true, encryptKey, PacketCipher.nonce("PS-Msg05"), null, DrawableUtils2.encodeByteGroups(m5inner));
            HashMap<Integer, byte[]> m5 = new HashMap<>();
            m5.put(6, new byte[]{5});
            m5.put(5, encrypted);
            HashMap<Integer, byte[]> m6 = DrawableUtils2.decodeByteGroups(sendTlvRequest(m5));

            byte[] encryptedResponse = m6.get(5);
            if (encryptedResponse == null) {
                throw createError(3, m6, "M6: Missing encrypted data. Received tags: " + m6.keySet());
            }
            // Uses the same key with the PS-Msg06 nonce in the opening direction. A null result
            // counts as failure.
            byte[] decrypted = PacketCipher.seal(false, encryptKey, PacketCipher.nonce("PS-Msg06"), null, encryptedResponse);
            if (decrypted == null) {
                throw new IOException("M6: Encrypted response could not be decrypted");
            }
            // The decrypted TLV must hold the server id in tag 1 and the server key in tag 3.
            HashMap<Integer, byte[]> m6inner = DrawableUtils2.decodeByteGroups(decrypted);
            byte[] serverId = m6inner.get(1);
            byte[] serverPk = m6inner.get(3);
            if (serverId == null || serverPk == null) {
                throw createError(3, m6inner, "M6: Missing accessory credentials. Received tags: " + m6inner.keySet());
            }

            // Four colon-separated hex fields: server key, seed, server id and client id (UTF-8).
            // They are saved only if a MAC-based key can be built below.
            String credentials = toHex(serverPk) + ":" + toHex(seed) + ":" + toHex(serverId) + ":" + toHex(clientId.getBytes(utf8));

            // Normalizes the MAC the same way loadCredentials does: " aa:bb:cc:dd:ee:ff" becomes
            // "AABBCCDDEEFF", giving the key "creds_AABBCCDDEEFF". A null or blank address stores
            // nothing, but the broadcast and the socket close still happen.
            String macAddress = null;
            String hw = sink.hardwareAddress;
            if (hw != null) {
                String mac = hw.trim().replace(":", "").toUpperCase(Locale.US);
                if (!mac.isEmpty()) macAddress = mac;
            }
            String prefKey = null;
            if (macAddress != null) {
                prefKey = "creds_" + macAddress;
            }
            if (prefKey != null) {
                // commit writes synchronously, so the credentials are persisted before the
                // broadcast goes out.
                WeltaLorApplication.getAppContext()
                    .getSharedPreferences("ap2_auth_tokens", Context.MODE_PRIVATE)
                    .edit()
                    .putString(prefKey, credentials)
                    .commit();
            }

            // setPackage limits delivery of the state-change broadcast to this app's own
            // receivers.
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_STATE_CHANGED").setPackage(WeltaLorApplication.getAppContext().getPackageName()));
            socket.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The AirPlay 2 credentials that pairSetup stored for the device with this id (its MAC, any
     * case, colons allowed), or null when it was never paired.
     */
    public static String loadCredentials(String hardwareAddress) {
        // Uses the same normalization as pairSetup so the key matches. A null argument throws
        // NullPointerException from trim.
        String mac = hardwareAddress.trim().replace(":", "").toUpperCase(Locale.US);
        if (mac.isEmpty()) return null;
        return WeltaLorApplication.getAppContext().getSharedPreferences("ap2_auth_tokens", Context.MODE_PRIVATE).getString("creds_" + mac, null);
    }

    /**
     * Sends an empty-bodied POST on the open socket. The response body is read and dropped, and a
     * non-200 status throws.
     */
    public final void sendPinStart() throws IOException {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeBytes("POST /pair-pin-start HTTP/1.1\r\n");
        out.writeBytes("Host: " + sink.host + ":" + sink.getPriority() + "\r\n");
        out.writeBytes("User-Agent: AirPlay/550.10\r\n");
        out.writeBytes("X-Apple-Client-Name: WeltaLor\r\n");
        out.writeBytes("Content-Length: " + 0 + "\r\n");
        out.writeBytes("X-Apple-HKP: 3\r\n");
        out.writeBytes("\r\n");
        out.flush();
        readHttpResponse();
    }

    /**
     * The map is encoded to TLV bytes by encodeByteGroups and sent as an octet-stream body on the
     * shared socket. The return value is the body of a 200 reply, which callers decode with
     * decodeByteGroups.
     */
    public final byte[] sendTlvRequest(HashMap<Integer, byte[]> tlvMap) throws IOException {
        byte[] body = DrawableUtils2.encodeByteGroups(tlvMap);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeBytes("POST /pair-setup HTTP/1.1\r\n");
        out.writeBytes("Host: " + sink.host + ":" + sink.getPriority() + "\r\n");
        out.writeBytes("User-Agent: AirPlay/550.10\r\n");
        out.writeBytes("X-Apple-Client-Name: WeltaLor\r\n");
        out.writeBytes("Content-Length: " + body.length + "\r\n");
        out.writeBytes("Content-Type: application/octet-stream\r\n");
        out.writeBytes("X-Apple-HKP: 3\r\n");
        out.writeBytes("\r\n");
        out.write(body);
        out.flush();
        return readHttpResponse();
    }

    /**
     * Reads header lines ending in CR, LF or CRLF until an empty line or end of stream. Any status
     * other than 200 throws, including 0 when no "HTTP/1.1 " line arrived. A non-numeric
     * status or length throws NumberFormatException.
     */
    public final byte[] readHttpResponse() throws IOException {
        InputStream input = in;
        StringBuilder lineBuilder;
        String line;
        int status = 0;
        int contentLength = 0;
        while (true) {
            lineBuilder = new StringBuilder();
            while (true) {
                // Reading one byte at a time stops exactly at each line end, so the body starts at
                // the next byte of the same stream.
                int r = input.read();
                if (r == -1) break;
                if (r == '\r') {
                    // After a CR, this peeks at one byte. A following LF is consumed; any other
                    // byte is pushed back with reset so it begins the next line.
                    input.mark(1);
                    if (input.read() != '\n') {
                        input.reset();
                    }
                    break;
                } else if (r == '\n') {
                    break;
                } else {
                    lineBuilder.append((char) r);
                }
            }
            line = lineBuilder.toString();
            // An empty line ends the header block, including the empty line produced at end of
            // stream.
            if (line.isEmpty()) break;
            if (line.startsWith("HTTP/1.1 ")) {
                // Example: "HTTP/1.1 200 OK" splits so that parts[1] is "200".
                String[] parts = line.split(" ");
                if (parts.length >= 2) status = Integer.parseInt(parts[1]);
            } else if (line.toLowerCase().startsWith("content-length:")) {
                contentLength = Integer.parseInt(line.substring("content-length:".length()).trim());
            }
        }
        if (status == 200) {
            if (contentLength < 0) {
                throw new IOException("Invalid Content-Length: " + contentLength);
            }
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(contentLength, buffer.length));
            int remaining = contentLength;
            // Each read copies at most 8192 bytes and never goes past contentLength, so the next
            // response on the socket stays aligned. An early end of stream returns the shorter
            // body without error.
            while (remaining > 0) {
                int n = input.read(buffer, 0, Math.min(buffer.length, remaining));
                if (n == -1) break;
                body.write(buffer, 0, n);
                remaining -= n;
            }
            return body.toByteArray();
        }
        throw new IOException("HTTP request failed with status " + status);
    }

    /**
     * Fills only null fields, so repeated calls keep one identity: a random 32-byte seed, the
     * Ed25519 public key derived from it, and a random UUID as client id.
     */
    public final void ensureKeys() {
        if (seed == null) {
            seed = new byte[32];
            new SecureRandom().nextBytes(seed);
        }
        if (publicKey == null) {
            publicKey = new byte[Ed25519.PUBLIC_KEY_SIZE];
            Ed25519.generatePublicKey(seed, 0, publicKey, 0);
        }
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
