/*
 * A fixed-capacity stack of reusable objects. release pushes an instance on top and acquire pops
 * the most recently released one, or returns null when the pool is empty. Capacity comes from the
 * constructor, 256 by default, and must be positive.
 */
package unnamed;

public class ObjectPool implements InstancePool {
    public int size;
    public final Object[] items;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            ValidationUtils.fail("The max pool size must be > 0");
            throw null;
        }
        this.items = new Object[maxPoolSize];
    }

    @Override
    public boolean release(Object instance) {
        // getClass() is called only so that a null instance throws NullPointerException.
        instance.getClass();
        // A linear scan over the stored items, so each release costs time in proportion to the
        // current size.
        for (int i = 0; i < this.size; i++) {
            if (this.items[i] == instance) {
                ValidationUtils.illegalState("Already in the pool!");
                return false;
            }
        }
        if (this.size < this.items.length) {
            this.items[this.size] = instance;
            ++this.size;
            return true;
        }
        return false;
    }

    @Override
    public Object acquire() {
        if (this.size > 0) {
            --this.size;
            Object instance = this.items[this.size];
            instance.getClass();
            // The slot is cleared so the pool no longer holds a reference to an object it has
            // handed out.
            this.items[this.size] = null;
            return instance;
        }
        return null;
    }

    /**
     * Unlike release, this skips the null and duplicate checks, and a full pool drops the row
     * silently.
     */
    public void pushUnchecked(SolverRowBuilder row) {
        if (this.size < this.items.length) {
            this.items[this.size] = row;
            ++this.size;
        }
    }

    public ObjectPool() {
        this.items = new Object[256];
    }
}
