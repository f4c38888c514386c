package unnamed;

import java.io.Serializable;
import java.util.Objects;

public final class InjectValue
implements Serializable {
    public static final InjectValue EMPTY = new InjectValue(null, null, null);
    public final Object id;
    public final Boolean optional;
    public final Boolean useInput;

    public InjectValue(Object id, Boolean useInput, Boolean optional) {
        this.id = id;
        this.useInput = useInput;
        this.optional = optional;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o.getClass() != InjectValue.class) {
            return false;
        }
        InjectValue other = (InjectValue)o;
        if (!Objects.equals(this.id, other.id)) return false;
        if (!Objects.equals(this.useInput, other.useInput)) return false;
        if (!Objects.equals(this.optional, other.optional)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        Object object = this.id;
        if (object != null) {
            hash = 1 + object.hashCode();
        }
        if ((object = this.useInput) != null) {
            hash += object.hashCode();
        }
        if ((object = this.optional) != null) {
            hash += object.hashCode();
        }
        return hash;
    }

    @Override
    public final String toString() {
        Object[] objectArray = new Object[]{this.id, this.useInput, this.optional};
        return String.format("JacksonInject.Value(id=%s,useInput=%s,optional=%s)", objectArray);
    }
}
