/*
 * Models a DNS TXT resource record carrying raw bytes. The constructor replaces null or empty data
 * with EMPTY_TEXT. createMessage builds ServiceDetails via createRecord and links them to the
 * querier. The record never acts as an answer or additional record. It is cacheable and is written
 * out as length plus bytes.
 */
package unnamed;

import java.util.Collections;

public final class TxtRecord extends ResourceRecord {
    public final byte[] data;

    /**
     * Create a new TXT record
     *
     * @see ResourceRecord#ResourceRecord(String, RecordType,
     * RecordClass, boolean, int)
     */
    public TxtRecord(String name, RecordClass clazz, boolean unique, int ttl, byte[] data) {
        super(name, RecordType.TYPE_TXT, clazz, unique, ttl);
        this.data = data != null && data.length > 0 ? data : EMPTY_TEXT;
    }

    @Override
    public final void appendFields(StringBuilder sb) {
        super.appendFields(sb);
        sb
                .append(" text: '")
                .append(data.length > 20 ? new String(data, 0, 17) + "..." : new String(data))
                .append("'");
    }

    @Override
    public final ServiceChangeEvent createMessage(MdnsRegistry querier) {
        ServiceDetails record = createRecord(false);
        // The registry is set before the event is built, so the event carries details already
        // linked to the querier.
        record.state.registry = querier;
        return new ServiceChangeEvent(querier, record.getType(), record.getName(), record);
    }

    @Override
    public final boolean canAnswer(MdnsRegistry querier) {
        return false;
    }

    @Override
    public final boolean canAdditional(MdnsRegistry querier) {
        return false;
    }

    @Override
    public final ServiceDetails createRecord(boolean additionalRecord) {
        // The details hold an unmodifiable view of the inherited nameMap, and the numeric fields
        // are zero.
        return new ServiceDetails(Collections.unmodifiableMap(nameMap), 0, 0, 0, additionalRecord, data);
    }

    @Override
    public final boolean isCacheable() {
        return true;
    }

    @Override
    public final void writeTo(MessageWriter message) {
        message.writeBytes(data.length, data);
    }

    @Override
    public final boolean isEqualTo(ResourceRecord other) {
        if (!(other instanceof TxtRecord)) {
            return false;
        }
        TxtRecord otherRecord = (TxtRecord) other;
        if (data == null && otherRecord.data != null) {
            return false;
        }
        // When lengths differ, the result is false before any bytes are compared.
        if (otherRecord.data.length != data.length) {
            return false;
        }
        // Compares from the last byte down: {1,2,3} and {1,2,4} differ at index 2 in the first
        // pass.
        for (int i = data.length - 1; i >= 0; i--) {
            if (otherRecord.data[i] != data[i]) {
                return false;
            }
        }
        return true;
    }

}
