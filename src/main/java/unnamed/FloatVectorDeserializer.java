/*
 * Reads a float[] from a token stream given as a JSON array of numbers, a base64 string, or an
 * embedded byte[] or float[] object. Binary input is packed 4-byte floats and its length must be a
 * multiple of 4. Array input is filled in chunks from a builder held in the read context and
 * joined at END_ARRAY. Tokens that yield no result go to deserializeNonArray. concatenate joins
 * two decoded arrays.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class FloatVectorDeserializer extends ArrayValueDeserializer {
    public FloatVectorDeserializer(Class cls) {
        super(cls);
    }

    public FloatVectorDeserializer(ArrayValueDeserializer baseDeserializer, Mapper mapper, Boolean bool) {
        super(baseDeserializer, mapper, bool);
    }

    @Override
    public final ArrayValueDeserializer withResolvedOptions(Mapper mapper, Boolean bool) {
        // Returns a new deserializer built from this one with the given mapper and flag; this
        // instance is left as it is.
        return new FloatVectorDeserializer(this, mapper, bool);
    }

    @Override
    public final Object deserialize(TokenReader jsonReader, ReadContext deserializationContext) throws IOException {
        if (!jsonReader.isStartArray()) {
            float[] result = null;
            TokenType token = jsonReader.currentToken();
            if (token == TokenType.VALUE_STRING) {
                byte[] base64Data;
                try {
                    base64Data = jsonReader.readBinary(deserializationContext.getBase64Variant());
                } catch (StreamFormatException | DataMappingException e) {
                    String message = e.getOriginalMessage();
                    // Only read errors whose original message mentions base64 become an
                    // invalid-format report for float[]; all others are rethrown unchanged.
                    if (message.contains("base64")) {
                        deserializationContext.reportInvalidFormat(float[].class, jsonReader.getText(), message, new Object[0]);
                        throw null;
                    }
                    throw e;
                }
                // If readBinary returns null, result stays null and the code falls back to
                // deserializeNonArray below.
                if (base64Data != null) {
                    int length = base64Data.length;
                    // Example: 10 bytes gives 10 & 3 = 2 and is rejected; 8 bytes gives 8 >> 2 = 2
                    // floats.
                    if ((length & 3) != 0) {
                        deserializationContext.reportInputMismatch("Vector length for Packed Binary Float Vector (%d) not a multiple of 4 bytes", length);
                        throw null;
                    }
                    result = new float[length >> 2];
                    int index = 0;
                    // four big-endian bytes per float
                    for (int pos = 0; pos < length; pos += 4) {
                        // The first byte is left unmasked because its sign bits are shifted out;
                        // the others are masked to stop sign extension. Example: 3F 80 00 00 gives
                        // 0x3F800000, which is 1.0f.
                        int intBits = (base64Data[pos] << 24) |
                                ((base64Data[pos + 1] & 0xFF) << 16) |
                                ((base64Data[pos + 2] & 0xFF) << 8) |
                                (base64Data[pos + 3] & 0xFF);
                        result[index++] = Float.intBitsToFloat(intBits);
                    }
                }
            } else if (token == TokenType.VALUE_EMBEDDED_OBJECT) {
                Object embedded = jsonReader.getEmbeddedObject();
                if (embedded instanceof byte[]) {
                    byte[] bytes = (byte[]) embedded;
                    int length = bytes.length;
                    if ((length & 3) != 0) {
                        deserializationContext.reportInputMismatch("Vector length for Packed Binary Float Vector (%d) not a multiple of 4 bytes", length);
                        throw null;
                    }
                    result = new float[length >> 2];
                    int index = 0;
                    // Same decoding as the base64 branch, applied to the embedded bytes.
                    for (int pos = 0; pos < length; pos += 4) {
                        int intBits = (bytes[pos] << 24) |
                                ((bytes[pos + 1] & 0xFF) << 16) |
                                ((bytes[pos + 2] & 0xFF) << 8) |
                                (bytes[pos + 3] & 0xFF);
                        result[index++] = Float.intBitsToFloat(intBits);
                    }
                } else if (embedded == null || embedded instanceof float[]) {
                    result = (float[]) embedded;
                }
            }
            if (result != null) {
                return result;
            }
            return (float[]) deserializeNonArray(jsonReader, deserializationContext);
        }
        ArrayBuilderSet arrayBuilders = deserializationContext.getArrayBuilders();
        // The builder is created on first use and then reused through the context's shared
        // ArrayBuilderSet.
        if ((ArrayChunkBuilder) arrayBuilders.floatBuilder == null) {
            arrayBuilders.floatBuilder = new ArrayChunkBuilder(3);
        }
        ArrayChunkBuilder builder = (ArrayChunkBuilder) arrayBuilders.floatBuilder;
        float[] array = (float[]) builder.resetAndStart();
        int index = 0;
        while (true) {
            try {
                TokenType token = jsonReader.nextToken();
                if (token == TokenType.END_ARRAY) {
                    break;
                }
                // A null element goes to the null-value mapper when one is set and adds nothing to
                // the array; without a mapper it is read by readFloat like any other token.
                if (token == TokenType.VALUE_NULL && this.nullValueMapper != null) {
                    this.nullValueMapper.map(deserializationContext);
                } else {
                    float value = readFloat(jsonReader, deserializationContext);
                    // When the chunk is full it is handed to the builder, which returns the next
                    // chunk to fill, and index restarts at 0.
                    if (index >= array.length) {
                        array = (float[]) builder.appendCompletedChunk(index, array);
                        index = 0;
                    }
                    array[index++] = value;
                }
            } catch (Exception e) {
                // The reported position is the builder's filledCount plus the index in the current
                // chunk.
                throw DataMappingException.wrapWithPath(e, array, builder.filledCount + index);
            }
        }
        // Joins the earlier chunks with the first index entries of the current chunk.
        return (float[]) builder.completeAndClearBuffer(index, array);
    }

    @Override
    public final Object deserializeFromScalar(TokenReader jsonReader, ReadContext deserializationContext) throws IOException {
        // A lone scalar becomes a one-element array.
        float value = readFloat(jsonReader, deserializationContext);
        return new float[]{value};
    }

    @Override
    public final Object getEmptyValue() {
        return new float[0];
    }

    @Override
    public final Object concatenate(Object o, Object o2) {
        // Example: [1, 2] and [3] give [1, 2, 3]; the result is a new array.
        float[] a = (float[]) o;
        float[] b = (float[]) o2;
        int lenA = a.length;
        int lenB = b.length;
        float[] result = Arrays.copyOf(a, lenA + lenB);
        System.arraycopy(b, 0, result, lenA, lenB);
        return result;
    }
}
