package unnamed;

import java.io.File;

/**
 * A saved artwork file and the SHA-256 hash of its bytes. consumed is set once a broadcast has
 * named the file, after which its reader deletes it; until then the writer does.
 */
public final class SavedStateController {
    public final File first;
    public final byte[] second;
    public boolean consumed;

    public SavedStateController(File first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
