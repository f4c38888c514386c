/*
 * Reads primitive values from a wrapped stream in a switchable byte order and counts consumed
 * bytes in position. Every read goes through the DataInputStream built in the constructor.
 * Multi-byte integers are assembled by hand from single bytes, so byteOrder decides their layout,
 * and readFloat and readDouble reuse those paths. Callers may change byteOrder between reads.
 * Mark, reset and skipBytes throw, and readLine only logs and returns null, so forward reads and
 * skipFully are the ways through the data.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class ByteOrderDataInput extends InputStream implements DataInput {
    public final DataInputStream stream;
    public static final ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
    public static final ByteOrder bigEndian = ByteOrder.BIG_ENDIAN;
    /**
     * Scratch buffer for skipFully, created at 8192 bytes the first time it is needed and reused
     * after that.
     */
    public byte[] skipBuffer;
    /**
     * Chooses how readShort, readUnsignedShort, readInt and readLong combine bytes; big-endian
     * unless changed.
     */
    public ByteOrder byteOrder;
    /**
     * Count of bytes consumed since construction, advanced by the read and skip methods.
     */
    public int position;

    public ByteOrderDataInput(InputStream input) {
        this(0, input);
    }

    public ByteOrderDataInput(int variant, InputStream input) {
        this.byteOrder = ByteOrder.BIG_ENDIAN;
        this.stream = new DataInputStream(input);
        // Calls mark on the DataInputStream itself, not on this class's mark, which would throw.
        this.stream.mark(0);
        this.position = 0;
        this.byteOrder = ByteOrder.BIG_ENDIAN;
    }

    public ByteOrderDataInput(byte[] buffer) {
        this(0, new ByteArrayInputStream(buffer));
    }

    public final int available() throws IOException {
        return this.stream.available();
    }

    /**
     * Skips exactly bytesToSkip bytes or throws EOFException. When stream.skip makes no progress,
     * the loop reads into skipBuffer instead, at most 8192 bytes a round; skipping 10000 bytes
     * that way reads 8192 and then 1808. Only a read returning -1 ends the loop early, and
     * position grows by the total only once the loop finishes.
     */
    public final void skipFully(int bytesToSkip) throws IOException {
        int totalSkipped;

        int skipped;
        for (totalSkipped = 0; totalSkipped < bytesToSkip; totalSkipped += skipped) {
            int remaining = bytesToSkip - totalSkipped;
            skipped = (int) this.stream.skip(remaining);
            if (skipped <= 0) {
                if (this.skipBuffer == null) {
                    this.skipBuffer = new byte[8192];
                }

                int bytesToRead = Math.min(8192, remaining);
                skipped = this.stream.read(this.skipBuffer, 0, bytesToRead);
                if (skipped == -1) {
                    throw new EOFException("Reached EOF while skipping " + bytesToSkip + " bytes.");
                }
            }
        }

        this.position += totalSkipped;
    }

    /**
     * position is counted before the read, so it also grows when read returns -1 at end of stream.
     */
    public final int read() throws IOException {
        ++this.position;
        return this.stream.read();
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int read = this.stream.read(buffer, offset, length);
        this.position += read;
        return read;
    }

    public final boolean readBoolean() throws IOException {
        ++this.position;
        return this.stream.readBoolean();
    }

    /**
     * Uses read and checks the sign itself, so end of stream surfaces as EOFException and not as
     * -1.
     */
    public final byte readByte() throws IOException {
        ++this.position;
        int value = this.stream.read();
        if (value < 0) {
            throw new EOFException();
        } else {
            return (byte) value;
        }
    }

    /**
     * Decoding is left to DataInputStream, which takes the high byte first whatever byteOrder
     * holds.
     */
    public final char readChar() throws IOException {
        this.position += 2;
        return this.stream.readChar();
    }

    /**
     * Goes through readLong, so the bytes follow byteOrder and position grows by 8.
     */
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(this.readLong());
    }

    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(this.readInt());
    }

    /**
     * position grows by the full length before reading, even if readFully then throws at end of
     * stream.
     */
    public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        this.position += length;
        this.stream.readFully(buffer, offset, length);
    }

    public final void readFully(byte[] buffer) throws IOException {
        this.position += buffer.length;
        this.stream.readFully(buffer);
    }

    /**
     * Reads four bytes and combines them by byteOrder: bytes 01 02 03 04 give 0x01020304 when
     * big-endian and 0x04030201 when little-endian.
     */
    public final int readInt() throws IOException {
        this.position += 4;
        InputStream in = this.stream;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // Each read yields 0 to 255 or -1, so the OR is negative exactly when at least one read
        // hit end of stream.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        } else {
            ByteOrder order = this.byteOrder;
            if (order == ByteOrder.LITTLE_ENDIAN) {
                return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
            } else if (order == bigEndian) {
                return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
            } else {
                // Reached only when byteOrder is neither constant, for instance null; the method
                // then returns 0 in place of a decoded value.
                io.sentry.cache.tape.g.e(this.byteOrder, "Invalid byte order: ");
                return 0;
            }
        }
    }

    public final String readLine() {
        Log.d("ExifInterface", "Currently unsupported");
        return null;
    }

    public final long readLong() throws IOException {
        this.position += 8;
        InputStream in = this.stream;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        int ch5 = in.read();
        int ch6 = in.read();
        int ch7 = in.read();
        int ch8 = in.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
            throw new EOFException();
        } else {
            ByteOrder order = this.byteOrder;
            if (order == ByteOrder.LITTLE_ENDIAN) {
                // Each byte is widened to long before shifting, because an int shift of 32 or more
                // wraps the shift distance and would lose the high bytes.
                return ((long) ch8 << 56) + ((long) ch7 << 48) + ((long) ch6 << 40) + ((long) ch5 << 32)
                    + ((long) ch4 << 24) + ((long) ch3 << 16) + ((long) ch2 << 8) + (long) ch1;
            } else if (order == bigEndian) {
                return ((long) ch1 << 56) + ((long) ch2 << 48) + ((long) ch3 << 40) + ((long) ch4 << 32)
                    + ((long) ch5 << 24) + ((long) ch6 << 16) + ((long) ch7 << 8) + (long) ch8;
            } else {
                io.sentry.cache.tape.g.e(this.byteOrder, "Invalid byte order: ");
                return 0L;
            }
        }
    }

    /**
     * The sum is narrowed to short, so bytes FF FE read big-endian give -2, while
     * readUnsignedShort returns 65534 for the same bytes.
     */
    public final short readShort() throws IOException {
        this.position += 2;
        InputStream in = this.stream;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else {
            ByteOrder order = this.byteOrder;
            if (order == ByteOrder.LITTLE_ENDIAN) {
                return (short) ((ch2 << 8) + ch1);
            } else if (order == bigEndian) {
                return (short) ((ch1 << 8) + ch2);
            } else {
                io.sentry.cache.tape.g.e(this.byteOrder, "Invalid byte order: ");
                return 0;
            }
        }
    }

    public final String readUTF() throws IOException {
        this.position += 2;
        return this.stream.readUTF();
    }

    public final int readUnsignedByte() throws IOException {
        ++this.position;
        return this.stream.readUnsignedByte();
    }

    public final int readUnsignedShort() throws IOException {
        this.position += 2;
        InputStream in = this.stream;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else {
            ByteOrder order = this.byteOrder;
            if (order == ByteOrder.LITTLE_ENDIAN) {
                return (ch2 << 8) + ch1;
            } else if (order == bigEndian) {
                return (ch1 << 8) + ch2;
            } else {
                io.sentry.cache.tape.g.e(this.byteOrder, "Invalid byte order: ");
                return 0;
            }
        }
    }

    public final void mark(int readlimit) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    public final void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    public final int skipBytes(int count) {
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }
}
