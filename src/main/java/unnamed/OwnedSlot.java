/*
 * Slot that records the owner it was created for. Setting a value stores it directly and, when the
 * value is null, also touches the owner.
 */
package unnamed;

public final class OwnedSlot extends Slot{

    public final SlotOwner owner;

    public OwnedSlot(final SlotOwner owner) {
        this.owner = owner;
    }
    
    @Override
    public final void setValue(final SlotValue value) {
        this.value = value;
        if (this.value == null) {
            // getClass on a null owner throws NullPointerException; otherwise the call has no
            // effect.
            this.owner.getClass();
        }
    }
}
