/*
 * Turns the current parser token into a BigDecimal, with one switch on the token id choosing how:
 * an embedded value, coercible text, a coerced integer, or the parser's own decimal value. Any
 * other token goes to the context's unexpected-token handler. INSTANCE is a shared deserializer
 * for BigDecimal itself, and getEmptyValue returns the same zero that coercion code 4 yields.
 */
package unnamed;

import java.math.BigDecimal;

public final class BigDecimalDeserializer extends ScalarDeserializerBase {
    public static final BigDecimalDeserializer INSTANCE = new BigDecimalDeserializer(BigDecimal.class);

    public BigDecimalDeserializer(Class<?> cls) {
        super(cls);
    }

    @Override
    public final Object deserialize(JsonParser jsonParser, DeserializationContext ctxt) {
        Class<?> cls = valueClass;
        switch (jsonParser.currentTokenId()) {
            case 3:
                return (BigDecimal) deserializeEmbedded(jsonParser, ctxt);
            case 6:
                // Text is checked against the coercion rules first and only then trimmed: " 1.50 "
                // parses to 1.50, " null " gives null, and "abc" reaches the weird-string handler.
                String text = jsonParser.getText();
                int findCoercion = findCoercion(ctxt, text);
                // 3 coerces to null, 4 coerces to the empty value
                if (findCoercion == 3) {
                    return null;
                }
                if (findCoercion == 4) {
                    return BigDecimal.ZERO;
                }
                String trim = text.trim();
                if ("null".equals(trim)) {
                    return null;
                }
                if (NumberParsing.looksLikeNumber(trim)) {
                    jsonParser.getConstraints();
                    int length = trim.length();
                    Lock2.checkNumberLength(length);
                    try {
                        // A parse failure raised as IllegalArgumentException is swallowed, so that
                        // text falls through to the same handler as non-numeric text.
                        return NumberParsing.parseBigDecimal(trim, jsonParser.isEnabled(ParserFeature.USE_FAST_BIG_NUMBER_PARSER));
                    } catch (IllegalArgumentException unused) {
                    }
                }
                // Reached for non-numeric text and for text that failed to parse; the method ends
                // here, either in the handler or at the throw.
                ctxt.handleWeirdStringValue(cls, trim, "not a valid representation");
                throw null;
            case 7:
                // Read like the text branch's codes: 3 yields null, 4 yields zero, and anything
                // else keeps the parser's decimal value.
                int x = BaseDeserializer.checkIntToFloatCoercion(jsonParser, ctxt, cls);
                if (x == 3) {
                    return null;
                }
                if (x != 4) {
                    return jsonParser.getDecimalValue();
                }
                return BigDecimal.ZERO;
            case 8:
                return jsonParser.getDecimalValue();
            default:
                break;
        }
        ctxt.handleUnexpectedToken(jsonParser, valueType(ctxt));
        throw null;
    }

    @Override
    public final int getTokenKind() {
        return 7;
    }

    @Override
    public final Object getEmptyValue(DeserializationContext ctxt) {
        return BigDecimal.ZERO;
    }
}
