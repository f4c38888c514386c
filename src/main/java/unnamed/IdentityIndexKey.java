package unnamed;

/**
 * A key for a Target/Index pair
 */
public final class IdentityIndexKey {
    public final Object target;
    public final int index;

    public IdentityIndexKey(Target2 target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IdentityIndexKey)) {
            return false;
        }
        IdentityIndexKey other = (IdentityIndexKey) o;
        // The target is compared by identity, so equal but distinct targets give different keys.
        return target == other.target && index == other.index;
    }

    @Override
    public int hashCode() {
        // identityHashCode matches the identity equality. The product may overflow and wrap, which
        // hashing tolerates.
        return System.identityHashCode(target) * 65535 + index;
    }
}
