/*
 * A serializable mutable boolean whose string form is just its value.
 */
package unnamed;

import java.io.Serializable;

public final class FlagHolder implements Serializable {
    public boolean flag;

    @Override
    public final String toString() {
        return String.valueOf(flag);
    }
}
