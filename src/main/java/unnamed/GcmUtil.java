package unnamed;

public abstract class GcmUtil {
  /**
   * The number of bytes in a block.
   */
  public static final int BLOCK_SIZE_BYTES = 16;

  /**
   * R is the reduction polynomial used in GCM.
   */
  private static final int R = 0xE1000000;

  /**
   * Table of all 8-bit polynomials multiplied by R.
   */
  public static final int[] REDUCTION_TABLE;

  static {
    REDUCTION_TABLE = new int[256];

    // Calculate all possible values of an 8bit polynomial multiplied
    // by R_xH
    for (int b = 0; b < 256; ++b) {
      int r = 0;
      // Bit i of b contributes R shifted right by 7 - i, so the top bit of b contributes R itself.
      for (int i = 7; i >= 0; --i) {
        if ((b & (1 << i)) != 0) {
          r ^= R >>> (7 - i);
        }
      }
      REDUCTION_TABLE[b] = r;
    }
  }

  /**
   * Multiplies x by y.
   *
   * @param x 128-bit polynomial, by reference, that will contain the result.
   * @param y 128-bit polynomial.
   */
  public static void gfMultiply(int[] x, int[] y) {
    // Result of multiplication.
    int z0 = 0, z1 = 0, z2 = 0, z3 = 0;
    // Multiplicand, a working copy of x.
    int y0 = x[0], y1 = x[1], y2 = x[2], y3 = x[3];

    for (int j = 0; j < 4; ++j) {
      int ry = y[j];
      // Process one block a time
      for (int i = 0; i < 32; ++i) {
        // If y_i is 1, then Z = Z + Y
        int mask = ry >> 31;
        ry <<= 1;
        z0 ^= (y0 & mask);
        z1 ^= (y1 & mask);
        z2 ^= (y2 & mask);
        z3 ^= (y3 & mask);

        // Calculate Y = Y / xH
        // We only care about the carry of the last bit shift,
        // as it is the only one marginally affected by the R
        // multiplication
        final int carry = y3 << 31;

        y3 >>>= 1;
        y3 |= (y2 << 31);
        y2 >>>= 1;
        y2 |= (y1 << 31);
        y1 >>>= 1;
        y1 |= (y0 << 31);
        y0 >>>= 1;

        // Perform the reduction of our field polynomial if needed,
        // that is, multiply by R_xH
        final int extra = carry >> 8;
        y0 ^= (extra & R);
      }
    }

    x[0] = z0;
    x[1] = z1;
    x[2] = z2;
    x[3] = z3;
  }

  /**
   * Double the input, and write this to out.
   *
   * @param in  A 128-bit polynomial.
   * @param out 128-bit polynomial, by reference, that will hold the result.
   */
  public static void gfDouble(int[] in, int[] out) {
    int v0 = in[0];
    int shifted0 = v0 >>> 1;
    out[0] = shifted0;
    int v1 = in[1];
    out[1] = (v0 << 31) | (v1 >>> 1);
    int v2 = in[2];
    out[2] = (v1 << 31) | (v2 >>> 1);
    int v3 = in[3];
    out[3] = (v2 << 31) | (v3 >>> 1);

    // Reduce the field polynomial if needed
    out[0] = ((v3 << 31) >> 8 & R) ^ shifted0;
  }

  /**
   * Xors the first 16 bytes of y into x. Both arrays must hold at least 16 bytes.
   */
  public static void xorBlock(final byte[] x, final byte[] y) {
    int i = 0;
    do {
      x[i] = (byte) (x[i] ^ y[i]);
      ++i;
      x[i] = (byte) (x[i] ^ y[i]);
      ++i;
      x[i] = (byte) (x[i] ^ y[i]);
      ++i;
      x[i] = (byte) (x[i] ^ y[i]);
      ++i;
    } while (i < BLOCK_SIZE_BYTES);
  }
}
