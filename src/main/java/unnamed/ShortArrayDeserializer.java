/*
 * Reads a JSON array into a short[]. Values are written into fixed-size chunks from an
 * ArrayBuilder that the context keeps in the third slot of its array-builder holder, and the
 * chunks are joined when the array ends. Input that is not an array goes to handleNonArray. A null
 * element is either passed to the null mapper and skipped, or checked by verifyNullForPrimitive
 * and stored as 0.
 */
package unnamed;

import java.util.Arrays;

public final class ShortArrayDeserializer
        extends ArrayDeserializerBase {

    public ShortArrayDeserializer(Class cls) {
        super(cls);
    }

    @Override
    public short[] deserialize(JsonReader p, DeserializationContext ctxt) {
        try {
            if (!p.isExpectedStartArrayToken()) {
                return (short[]) handleNonArray(p, ctxt);
            }
            final ValueHolder arrayBuilders = ctxt.getArrayBuilders();
            // Created once and then reused by later calls through the same context's holder.
            if (arrayBuilders.third == null) {
                arrayBuilders.third = new ArrayBuilder(6);
            }
            ArrayBuilder builder = (ArrayBuilder) arrayBuilders.third;
            short[] chunk = (short[]) builder.getBuffer();
            int ix = 0;
            while (true) {
                short value;
                try {
                    JsonToken t = p.nextToken();
                    if (t == JsonToken.END_ARRAY) {
                        break;
                    }
                    if (t == JsonToken.VALUE_NULL) {
                        // With a null mapper, the mapper is invoked and no element is added for
                        // this null.
                        if (nullMapper != null) {
                            nullMapper.map(ctxt);
                            continue;
                        }
                        verifyNullForPrimitive(ctxt);
                        value = 0;
                    } else {
                        value = parseShort(p, ctxt);
                    }
                    // A full chunk is handed to the builder, which returns a new chunk, and
                    // writing restarts at index 0 of it.
                    if (ix >= chunk.length) {
                        chunk = (short[]) builder.expand(ix, chunk);
                        ix = 0;
                    }
                    chunk[ix++] = value;
                } catch (Exception e) {
                    // Wraps the failure with the current chunk and the position builder.base + ix.
                    throw ExceptionUtils.wrapException(e, chunk, builder.base + ix);
                }
            }
            // Only the first ix entries of the last chunk are taken into the result.
            return (short[]) builder.finish(ix, chunk);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public short[] deserializeSingle(JsonReader p, DeserializationContext ctxt) {
        return new short[]{this.parseShort(p, ctxt)};
    }

    @Override
    public Object concat(Object old, Object chunk) {
        short[] oldValue;
        short[] newValue;
        short[] result;
        int oldSize;
        int newSize;
        oldValue = (short[]) old;
        newValue = (short[]) chunk;
        oldSize = oldValue.length;
        newSize = newValue.length;
        // Grows the old array and appends the new one; for example [1, 2] and [3] give [1, 2, 3].
        result = Arrays.copyOf(oldValue, oldSize + newSize);
        System.arraycopy(newValue, 0, result, oldSize, newSize);
        return result;
    }

    @Override
    public short[] getEmptyValue() {
        // A new zero-length array on each call.
        return new short[0];
    }

    @Override
    public ArrayDeserializerBase withResolved(Mapper nuller, Boolean unwrapSingle) {
        return new ShortArrayDeserializer(this, nuller, unwrapSingle);
    }

    public ShortArrayDeserializer(ArrayDeserializerBase base, Mapper nuller, Boolean unwrapSingle) {
        super(base, nuller, unwrapSingle);
    }

    // Rethrows checked exceptions from the reader without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, is thrown
        // unchanged; the RuntimeException return type only satisfies throw rethrow(e).
        throw (T) thrown;
    }
}
