package unnamed;

import java.io.Serializable;
import java.util.Arrays;

public final class Curve25519Point implements Serializable {
    public final DispatchWrapper owner;
    public final FieldElement value;
    public final FieldElement one;
    public final FieldElement two;

    /**
     * Registers this point as owner.target exactly once. A second point built with the same owner
     * throws. Registration must precede decodeElement, which hands owner.target to every
     * FieldElement.
     */
    public Curve25519Point(final byte[] bytes, final DispatchWrapper owner) {
        this.owner = owner;
        synchronized (owner) {
            if ((Curve25519Point) owner.target != null) {
                throw new IllegalStateException("already set");
            }
            owner.target = this;
        }
        value = decodeElement(bytes);
        one = decodeElement(CurveConstants.ONE);
        two = decodeElement(CurveConstants.TWO);
        final FieldElement aplus2over4 = decodeElement(CurveConstants.A_PLUS_2_OVER_4);
        decodeElement(CurveConstants.EXTRA_ELEMENT);
        final FieldElement s = decodeElement(CurveConstants.S_VALUE);
        final FieldElement square = decodeElement(CurveConstants.SQUARE);
        value.multiply(aplus2over4);
        value.multiply(s).add(square.negate());
    }

    /**
     * Decodes 32 little-endian bytes into ten signed limbs that alternate 26 and 25 bits. bytes
     * must hold at least 32 entries, since the last read covers indices 29 to 31.
     */
    public final FieldElement decodeElement(final byte[] bytes) {
        final int[] h = new int[10];
        long h0 = DispatchWrapper.readUint32LE(0, bytes);            // 0
        long h1 = DispatchWrapper.readUint24LE(4, bytes) << 6;       // 6
        long h2 = DispatchWrapper.readUint24LE(7, bytes) << 5;       // 5
        long h3 = DispatchWrapper.readUint24LE(10, bytes) << 3;      // 3
        long h4 = DispatchWrapper.readUint24LE(13, bytes) << 2;      // 2
        long h5 = DispatchWrapper.readUint32LE(16, bytes);           // 0
        long h6 = DispatchWrapper.readUint24LE(20, bytes) << 7;      // 7
        long h7 = DispatchWrapper.readUint24LE(23, bytes) << 5;      // 5
        long h8 = DispatchWrapper.readUint24LE(26, bytes) << 4;      // 4
        // The mask keeps 23 of the 24 bits read, dropping the top bit of byte 31.
        long h9 = (DispatchWrapper.readUint24LE(29, bytes) & 8388607) << 2; // 2

        long carry0, carry1, carry2, carry3, carry4, carry5, carry6, carry7, carry8, carry9;

        // Adding half the limb range before shifting rounds to the nearest value, leaving limbs
        // centered on zero. Carry out of h9 re-enters h0 times 19 because 2^255 is congruent to 19
        // modulo 2^255 - 19. Odd limbs are carried first, then even ones.
        carry9 = (h9 + (1 << 24)) >> 25;
        h0 += carry9 * 19;
        h9 -= carry9 << 25;
        carry1 = (h1 + (1 << 24)) >> 25;
        h2 += carry1;
        h1 -= carry1 << 25;
        carry3 = (h3 + (1 << 24)) >> 25;
        h4 += carry3;
        h3 -= carry3 << 25;
        carry5 = (h5 + (1 << 24)) >> 25;
        h6 += carry5;
        h5 -= carry5 << 25;
        carry7 = (h7 + (1 << 24)) >> 25;
        h8 += carry7;
        h7 -= carry7 << 25;

        carry0 = (h0 + (1 << 25)) >> 26;
        h1 += carry0;
        h0 -= carry0 << 26;
        carry2 = (h2 + (1 << 25)) >> 26;
        h3 += carry2;
        h2 -= carry2 << 26;
        carry4 = (h4 + (1 << 25)) >> 26;
        h5 += carry4;
        h4 -= carry4 << 26;
        carry6 = (h6 + (1 << 25)) >> 26;
        h7 += carry6;
        h6 -= carry6 << 26;
        carry8 = (h8 + (1 << 25)) >> 26;
        h9 += carry8;
        h8 -= carry8 << 26;

        h[0] = (int) h0;
        h[1] = (int) h1;
        h[2] = (int) h2;
        h[3] = (int) h3;
        h[4] = (int) h4;
        h[5] = (int) h5;
        h[6] = (int) h6;
        h[7] = (int) h7;
        h[8] = (int) h8;
        h[9] = (int) h9;
        return new FieldElement((Curve25519Point) owner.target, h);
    }

    @Override
    public final boolean equals(final Object obj) {
        return obj instanceof Curve25519Point && value.equals(((Curve25519Point) obj).value);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(value.limbs);
    }
}
