/*
 * Client side of an SRP exchange over SHA-512 with the identity "Pair-Setup". getPublicKeyBytes
 * fixes the private key once and returns g^a mod N padded to the modulus length. Given the
 * server's salt and public value, computeClientProof derives k, u and x, then the session key and
 * the client proof, and stores each one in a field. Every hash shares one digest that is reset per
 * call, so an instance must not be used from several threads at once.
 */
package unnamed;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class SrpPairSetupSession {
    public final String identity = "Pair-Setup";
    public final String password;
    public final MessageDigest digest;
    public final SecureRandom random;
    public final byte[] fixedSecret;
    public final int byteLength;
    public final BigInteger modulus = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF", 16);
    public final BigInteger generator = BigInteger.valueOf(5);
    public BigInteger privateKey;
    public BigInteger publicKey;
    public BigInteger multiplier;
    public BigInteger scrambler;
    public BigInteger passwordVerifier;
    public byte[] sessionKey;
    public byte[] proof;

    public SrpPairSetupSession(String password, byte[] fixedSecret) throws NoSuchAlgorithmException {
        this.password = password;
        this.digest = MessageDigest.getInstance("SHA-512");
        this.random = new SecureRandom();
        // The caller's secret is copied, so later changes to their array do not alter the private
        // key.
        this.fixedSecret = fixedSecret != null ? fixedSecret.clone() : null;
        // Byte length of the modulus, rounded up; every padded value is exactly this long.
        this.byteLength = (modulus.bitLength() + 7) / 8;
    }

    /**
     * toByteArray adds a sign byte when the top bit is set, so 255 gives {0x00, 0xFF}; this strips
     * it and the value hashes as a plain magnitude. Zero stays {0}.
     */
    public static byte[] toUnsignedBytes(BigInteger value) {
        byte[] data = value.toByteArray();
        if (data.length > 1 && data[0] == 0) {
            byte[] trimmed = new byte[data.length - 1];
            System.arraycopy(data, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return data;
    }
    /**
     * Creates the key pair if getPublicKeyBytes was never called, and reads the server's public
     * value as unsigned.
     */
    public final byte[] computeClientProof(byte[] salt, byte[] serverPublicBytes) {
        if (publicKey == null) {
            getPublicKeyBytes();
        }

        BigInteger serverPublic = new BigInteger(1, serverPublicBytes);
        // k = H(N, pad(g)); N is hashed unpadded and g is padded to N's length.
        multiplier = new BigInteger(1, hash(toUnsignedBytes(modulus), padToLength(generator)));
        // u = H(pad(A), pad(B)).
        scrambler = new BigInteger(1, hash(padToLength(publicKey), padToLength(serverPublic)));
        // x = H(salt, H("Pair-Setup:" + password)).
        passwordVerifier = new BigInteger(
                1,
                hash(
                        salt,
                        hash((identity + ":" + password).getBytes(StandardCharsets.UTF_8))
                )
        );

        // S = (B - k·g^x)^(a + u·x) mod N; BigInteger.mod always returns a non-negative value, so
        // B smaller than k·g^x still yields a valid base.
        BigInteger secret = privateKey.add(scrambler.multiply(passwordVerifier));
        BigInteger base = serverPublic
                .subtract(generator.modPow(passwordVerifier, modulus).multiply(multiplier).mod(modulus))
                .mod(modulus);
        sessionKey = hash(toUnsignedBytes(base.modPow(secret, modulus)));
        // H(N) xor H(g); both are 64-byte SHA-512 digests, so the indexes line up.
        byte[] xor = hash(toUnsignedBytes(modulus));
        byte[] gHash = hash(toUnsignedBytes(generator));
        for (int i = 0; i < xor.length; i++) {
            xor[i] = (byte) (xor[i] ^ gHash[i]);
        }
        // M1 = H(H(N) xor H(g), H(I), s, A, B, K); here A and B are unpadded, unlike in u.
        proof = hash(
                xor,
                hash(identity.getBytes(StandardCharsets.UTF_8)),
                salt,
                toUnsignedBytes(publicKey),
                toUnsignedBytes(serverPublic),
                sessionKey
        );
        return proof;
    }

    /**
     * The keys are fixed on the first call; later calls return the same padded A.
     */
    public final byte[] getPublicKeyBytes() {
        if (privateKey == null) {
            if (fixedSecret != null) {
                privateKey = new BigInteger(1, fixedSecret);
            } else {
                byte[] secret = new byte[32];
                random.nextBytes(secret);
                privateKey = new BigInteger(1, secret);
            }
        }
        if (publicKey == null) {
            publicKey = generator.modPow(privateKey, modulus);
        }
        return padToLength(publicKey);
    }

    /**
     * Feeding the arguments in order equals hashing their concatenation; reset drops any leftover
     * state in the shared digest.
     */
    public final byte[] hash(byte[]... values) {
        digest.reset();
        for (byte[] value : values) {
            digest.update(value);
        }
        return digest.digest();
    }

    /**
     * Pads with zeros on the left up to byteLength; with a byteLength of 3, 0x0102 becomes {00,
     * 01, 02}. A longer value keeps only its low byteLength bytes.
     */
    public final byte[] padToLength(BigInteger value) {
        byte[] data = toUnsignedBytes(value);
        if (data.length > byteLength) {
            byte[] trimmed = new byte[byteLength];
            System.arraycopy(data, data.length - byteLength, trimmed, 0, byteLength);
            return trimmed;
        }
        if (data.length == byteLength) {
            return data;
        }
        byte[] padded = new byte[byteLength];
        System.arraycopy(data, 0, padded, byteLength - data.length, data.length);
        return padded;
    }
}
