package unnamed;

public final class FloatDeserializer extends ScalarDeserializer
{
    /**
     * The primitive form maps null to 0. The wrapper form keeps null.
     */
    public static final FloatDeserializer primitiveInstance = new FloatDeserializer(Float.TYPE,
        Float.valueOf(0));
    public static final FloatDeserializer wrapperInstance = new FloatDeserializer(Float.class, null);

    public FloatDeserializer(Class cls, Float nvl)
    {
        super(cls, 7, nvl, Float.valueOf(0.0f));
    }

    @Override
    public Object deserialize(JsonReader jp, DeserializationContext ctxt)
    {
        // A float token is returned at once, before the primitive check, so both forms share this
        // path.
        if (jp.hasToken(JsonToken.VALUE_NUMBER_FLOAT)) {
            return jp.getFloatValue();
        }
        // Primitive targets are handled entirely by parsePrimitiveFloat, so the switch below only
        // serves the wrapper Float.
        if (primitive) {
            return parsePrimitiveFloat(jp, ctxt);
        }
        switch (jp.currentTokenId()) {
        case 3: // start of an array
            return (Float) deserializeFromArray(jp, ctxt);

        case 11: // null
            return (Float) getNullValue(ctxt);

        case 6: { // string
            String text = jp.getText();
            Float special = NumberCoercions.checkFloatSpecialValue(text);
            // A non-null special value wins before any string coercion rule is consulted.
            if (special != null) {
                return special;
            }
            // 3 means "use null", 4 means "use the empty value"
            int coercion = checkFromStringCoercion(ctxt, text);
            if (coercion == 3) {
                return (Float) getNullValue(ctxt);
            }
            if (coercion == 4) {
                return (Float) emptyValue;
            }
            String trimmed = text.trim();
            if (checkTextualNull(ctxt, trimmed)) {
                return (Float) getNullValue(ctxt);
            }
            if (NumberText.looksLikeNumber(trimmed)) {
                // The length limit is enforced before parsing, so oversized numeric text is
                // rejected without being parsed.
                jp.readConstraints();
                ReadConstraints.validateFloatLength(trimmed.length());
                try {
                    return NumberText.parseFloat(trimmed, jp.isEnabled(ParserFeature.USE_FAST_DOUBLE_PARSER));
                } catch (IllegalArgumentException e) {
                    // reported as an invalid value below
                }
            }
            // Reached both for text that does not look numeric and for text whose parse threw.
            ctxt.handleWeirdStringValue(valueClass, trimmed, "not a valid `Float` value");
            // Reached only if the handler above returns instead of throwing.
            throw null;
        }

        case 7: { // integer number
            int coercion = NumberCoercions.checkIntToFloatCoercion(jp, ctxt, valueClass);
            if (coercion == 3) {
                return (Float) getNullValue(ctxt);
            }
            if (coercion == 4) {
                return (Float) emptyValue;
            }
            return jp.getFloatValue();
        }

        case 8: // floating point number
            return jp.getFloatValue();

        default:
            break;
        }
        ctxt.handleUnexpectedToken(jp, getValueType(ctxt));
        throw null;
    }
}
