package unnamed;

public final class UnassignedDeserializer extends BaseDeserializer {

    public UnassignedDeserializer(Class clazz) {
        super(clazz);
    }

    /**
     * Always fails with an input mismatch, because no value deserializer is assigned.
     */
    @Override
    public final Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) {
        deserializationContext.reportInputMismatch(this, "No _valueDeserializer assigned");
        // Not reached; the call above throws
        throw null;
    }
}
