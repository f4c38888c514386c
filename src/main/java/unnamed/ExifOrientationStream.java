/*
 * Wraps a stream so the caller sees the source's first two bytes, then the fixed EXIF_HEADER bytes
 * and the orientation byte, then the source again from its third byte onward. position counts the
 * bytes handed to the caller. Positions 2 to 30 come from the array and position 31 from
 * orientation, and none of these consumes a source byte. mark and reset are refused.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExifOrientationStream extends FilterInputStream {
    public static final byte[] EXIF_HEADER = new byte[]{-1, -31, 0, 28, 69, 120, 105, 102, 0, 0, 77, 77, 0, 0, 0, 0, 0, 8, 0, 1, 1, 18, 0, 2, 0, 0, 0, 1, 0};
    // Stream position of the orientation byte: two leading bytes plus the header
    public static final int HEADER_LENGTH = 31;
    public final byte orientation;
    public int position;

    public ExifOrientationStream(int orientation, InputStream in) {
        super(in);
        // Accepts -1 through 8; any other value goes to ValidationUtils.fail.
        if (orientation < -1 || orientation > 8) {
            ValidationUtils.fail("Cannot add invalid orientation: " + orientation);
            throw null;
        } else {
            this.orientation = (byte) orientation;
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void mark(int readLimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0L) {
            this.position = (int) ((long) this.position + skipped);
        }

        return skipped;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int bytesRead;
        if (this.position > HEADER_LENGTH) {
            bytesRead = super.read(buffer, byteOffset, byteCount);
        } else if (this.position == HEADER_LENGTH) {
            // Emits only the orientation byte, even when byteCount is larger.
            buffer[byteOffset] = this.orientation;
            bytesRead = 1;
        } else if (this.position < 2) {
            // Caps the read at the bytes left before position 2, so the header starts exactly
            // there.
            bytesRead = super.read(buffer, byteOffset, 2 - this.position);
        } else {
            // From position 2 with byteCount 100, min(29, 100) copies all 29 header bytes and
            // leaves position at 31.
            bytesRead = Math.min(HEADER_LENGTH - this.position, byteCount);
            System.arraycopy(EXIF_HEADER, this.position - 2, buffer, byteOffset, bytesRead);
        }

        if (bytesRead > 0) {
            this.position += bytesRead;
        }

        return bytesRead;
    }

    @Override
    public int read() throws IOException {
        int value;
        if (this.position >= 2 && this.position <= HEADER_LENGTH) {
            if (this.position == HEADER_LENGTH) {
                value = this.orientation;
            } else {
                value = EXIF_HEADER[this.position - 2] & 255;
            }
        } else {
            value = super.read();
        }

        if (value != -1) {
            ++this.position;
        }

        return value;
    }
}
