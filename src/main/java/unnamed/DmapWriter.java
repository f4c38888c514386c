package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes DMAP tags: each is its 4-byte code, a 4-byte big-endian length and the value (UTF-8 text,
 * or the nested tags of a listing).
 */
public final class DmapWriter extends DataOutputStream {
    public final int flags;

    public DmapWriter(OutputStream out, int flags) {
        super(out);
        this.flags = flags;
    }

    public final void write(DmapField field) throws IOException {
        writeBytes(field.code);
        writeInt(length(field));
        if (field instanceof DmapListing) {
            for (Object item : ((DmapListing) field).items) {
                write((DmapField) item);
            }
        } else {
            write(field.value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static int length(DmapField field) {
        if (!(field instanceof DmapListing)) {
            return field.value.getBytes(StandardCharsets.UTF_8).length;
        }
        int length = 0;
        for (Object item : ((DmapListing) field).items) {
            length += 8 + length((DmapField) item);
        }
        return length;
    }
}
