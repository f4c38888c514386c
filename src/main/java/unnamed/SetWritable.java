/*
 * Serializes a set of Writable members: register passes the writer to the set and each member,
 * then write emits a kind-and-size header and one reference per member, using the id the writer
 * gives it.
 */
package unnamed;

import java.io.IOException;
import java.util.AbstractSet;
import java.util.LinkedHashSet;

public final class SetWritable extends Writable {
    public AbstractSet<Writable> members;
    public boolean ordered;

    public SetWritable() {
        this.ordered = false;
        // LinkedHashSet keeps insertion order, so references follow the order members were added.
        this.members = new LinkedHashSet<>();
    }

    @Override
    public final void register(Writer writer) {
        super.register(writer);
        for (Writable item : members) {
            item.register(writer);
        }
    }

    @Override
    public final void write(Writer writer) throws IOException {
        // Header with the kind of set and the number of members
        if (ordered) {
            // Code 11 marks an ordered set and 12 an unordered one.
            writer.writeHeader(11, members.size());
        } else {
            writer.writeHeader(12, members.size());
        }

        // References to the members of the set
        for (Writable member : members) {
            long link = writer.getId(member);
            writer.writeReference(writer.referenceSize, link);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || SetWritable.class != o.getClass()) {
            return false;
        }

        SetWritable rhs = (SetWritable) o;
        // Equality ignores the ordered flag; two null member sets also compare equal.
        return ((members == rhs.members) || ((members != null) && (members.equals(rhs.members))));
    }

    @Override
    public final int hashCode() {
        int hash = 7;

        hash = 29 * hash + ((members != null) ? members.hashCode() : 0);

        return hash;
    }

    public SetWritable(int i) {}
}
