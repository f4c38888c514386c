package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An entry holding a key and a reference to its current state, linked to neighbouring entries.
 */
public final class LinkNode extends AtomicReference {

    /**
     * The key is fixed, while the state is swapped through the atomic reference. next and previous
     * are plain fields.
     */
    public final Object key;

    public LinkNode next;
    public LinkNode previous;

    public LinkNode(Object key, NodeState value) {
        super(value);
        this.key = key;
    }

    /**
     * Reads the value of the state current at the moment of the call.
     */
    public Object getValue() {
        return ((NodeState) get()).value;
    }
}
