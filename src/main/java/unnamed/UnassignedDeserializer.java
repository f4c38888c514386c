package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public final class UnassignedDeserializer extends StdDeserializer {

    public UnassignedDeserializer(Class clazz) {
        super(clazz);
    }

    /**
     * Always fails with an input mismatch, because no value deserializer is assigned.
     */
    @Override
    public final Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        deserializationContext.reportInputMismatch(this, "No _valueDeserializer assigned");
        // Not reached; the call above throws
        throw null;
    }
}
