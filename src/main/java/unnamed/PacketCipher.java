package unnamed;

import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.ChaCha20Poly1305;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Encrypts the audio packets of one AirPlay 2 session with the shared key of its SETUP: the
 * 12-byte RTP header stays readable, the payload is ChaCha20-Poly1305 sealed with the header's
 * timestamp and SSRC as associated data, and the 8-byte nonce follows the tag.
 */
public final class PacketCipher {
    public final byte[] key;
    public long counter;

    public PacketCipher(byte[] key) {
        this.key = key;
    }

    public final synchronized byte[] encrypt(byte[] packet) {
        byte[] nonce = new byte[12];
        long value = counter++;
        for (int i = 0; i < 8; i++) {
            nonce[4 + i] = (byte) (value >>> (8 * i));
        }
        ChaCha20Poly1305 aead = new ChaCha20Poly1305();
        aead.init(true, new AEADParameters(new KeyParameter(key), 128, nonce, Arrays.copyOfRange(packet, 4, 12)));
        byte[] out = new byte[12 + aead.getOutputSize(packet.length - 12) + 8];
        System.arraycopy(packet, 0, out, 0, 12);
        int length = aead.processBytes(packet, 12, packet.length - 12, out, 12);
        try {
            length += aead.doFinal(out, 12 + length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        System.arraycopy(nonce, 4, out, 12 + length, 8);
        return out;
    }

    /**
     * ChaCha20-Poly1305 as pairing and the control channel use it: encrypt appends the 16-byte
     * tag, decrypt checks and strips it and gives null when the data was not sealed with this key.
     */
    public static byte[] seal(boolean encrypt, byte[] key, byte[] nonce, byte[] aad, byte[] data) {
        ChaCha20Poly1305 aead = new ChaCha20Poly1305();
        aead.init(encrypt, new AEADParameters(new KeyParameter(key), 128, nonce, aad));
        byte[] out = new byte[aead.getOutputSize(data.length)];
        int length = aead.processBytes(data, 0, data.length, out, 0);
        try {
            aead.doFinal(out, length);
        } catch (InvalidCipherTextException e) {
            return null;
        }
        return out;
    }

    /**
     * A 12-byte nonce: four zero bytes, then the label (such as "PS-Msg05") or a little-endian
     * message counter.
     */
    public static byte[] nonce(String label) {
        byte[] nonce = new byte[12];
        byte[] text = label.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        System.arraycopy(text, 0, nonce, 12 - text.length, text.length);
        return nonce;
    }

    public static byte[] nonce(long counter) {
        byte[] nonce = new byte[12];
        for (int i = 0; i < 8; i++) {
            nonce[4 + i] = (byte) (counter >>> (8 * i));
        }
        return nonce;
    }
}
