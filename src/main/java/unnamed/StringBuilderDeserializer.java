/*
 * Turns JSON values into StringBuilder objects, building one from the value's string form when
 * available and otherwise leaving the result to the string-based superclass.
 */
package unnamed;

/**
 * Deserializer for StringBuilder values.
 */
public final class StringBuilderDeserializer extends StringBasedDeserializer {

    public StringBuilderDeserializer(Class<?> cls) {
        super(cls);
    }

    @Override
    public Object deserialize(JsonReader jp, DeserializationContext ctxt) {
        String str = jp.getValueAsString();
        if (str != null) {
            return new StringBuilder(str);
        }
        // Reached when the reader gives no string form for the current value.
        return super.deserialize(jp, ctxt);
    }

    @Override
    public Object getEmptyValue(DeserializationContext ctxt) {
        // A new builder on each call, so empty results are never shared.
        return new StringBuilder();
    }

    @Override
    public Object fromString(DeserializationContext ctxt, String value) {
        return new StringBuilder(value);
    }
    
    @Override
    public int getLogicalType() {
        return 10;
    }
}
