/*
 * Derives key material from a 32-byte seed. The seed is hashed with the parameters' algorithm, the
 * digest is clamped in place, and its first 32 bytes become the scalar. The public point is the
 * base point multiplied by that scalar. A wrong seed length or an unknown algorithm goes to
 * ValidationUtils.fail.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public final class ExtendedKeySpec implements KeySpec {
    public final byte[] seed;
    public final byte[] scalar;
    public final byte[] digest;
    public final DigestSpec params;
    public final PublicPoint publicKey;

    public ExtendedKeySpec(byte[] seed, DigestSpec params) {
        int length = seed.length;
        Curve25519Point curve = params.curveSpec.curve;
        if (length != 32) {
            ValidationUtils.fail("seed length is wrong");
            throw null;
        } else {
            this.params = params;
            this.seed = seed;

            try {
                MessageDigest digest = MessageDigest.getInstance(params.hashAlgorithm);
                Curve25519Point curve2 = params.curveSpec.curve;
                this.digest = digest.digest(seed);
                // clamp the hashed seed into a valid scalar
                this.digest[0] = (byte) (this.digest[0] & 248);
                // Example: a last byte of 0xFF becomes 0x7F (0xFF & 63 = 0x3F, then | 64); byte 0
                // loses its low three bits.
                this.digest[31] = (byte) (this.digest[31] & 63 | 64);
                // The stored digest keeps the clamped bytes too; the scalar is a separate 32-byte
                // copy.
                this.scalar = Arrays.copyOfRange(this.digest, 0, 32);
                this.publicKey = params.basePoint.scalarMultiply(this.scalar);
            } catch (NoSuchAlgorithmException e) {
                ValidationUtils.fail("Unsupported hash algorithm");
                throw null;
            }
        }
    }
}
