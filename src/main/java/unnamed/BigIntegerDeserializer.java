package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Deserializes BigInteger values from integer tokens, from arrays, from text after coercion
 * checks, and from floating-point tokens by truncation. Any other token is reported as unexpected.
 */
public final class BigIntegerDeserializer extends ScalarDeserializerBase
{
    public static final BigIntegerDeserializer INSTANCE = new BigIntegerDeserializer(BigInteger.class);

    public BigIntegerDeserializer(Class<?> type) {
        super(type);
    }
    
    @Override
    public final Object deserialize(JsonReader p, DeserializationContext ctxt)
    {
        if (p.isExpectedIntegerToken()) {
            return p.getBigIntegerValue();
        }
        int act = p.currentTokenId();
        // Array input is passed to deserializeFromArray. Its result is cast to BigInteger.
        if (act == 3) {
           return (BigInteger) deserializeFromArray(p, ctxt);
        }
        final Class<?> h = this.valueClass;
        if (act == 6) {
            String text = p.getText();
            // The coercion check can stop parsing early: result 3 yields null and result 4 yields
            // zero. Any other result falls through to parsing the text.
            int feat = checkStringCoercion(ctxt, text);
            if (feat == 3) {
                return null;
            }
            if (feat == 4) {
                return BigInteger.ZERO;
            }
            // Surrounding whitespace is dropped, so " 42 " parses as 42 and " null " gives null.
            text = text.trim();
            if ("null".equals(text)) {
                return null;
            }
            if (CoercionSupport.isIntegerText(text)) {
                p.getReadConstraints();
                // The length limit is checked before parsing, so overly long digit strings are
                // rejected before any parse work.
                Lock2.checkNumberLength(text.length());
                try {
                    return NumberParsing.parseBigInteger(text,
                        p.isEnabled(ParserFeature.USE_FAST_BIG_NUMBER_PARSER));
                } catch (IllegalArgumentException iae) {
                    // reported as an invalid representation below
                }
            }
            // reportInvalidString always throws
            ctxt.reportInvalidString(h, text, "not a valid representation");
            // This line is never reached. It only gives the branch a definite end.
            throw null;
        } else if (act == 8) {
            int feat = CoercionSupport.checkFloatToIntCoercion(p, ctxt, h);
            if (feat == 3) {
                return null;
            }
            if (feat == 4) {
                return BigInteger.ZERO;
            }
            BigDecimal n = p.getDecimalValue();
            p.getReadConstraints();
            // The scale is bounded before conversion. For example, "1E3" has scale -3 and becomes
            // 1000, and a very negative scale would expand into a very long integer.
            Lock2.checkBigIntegerScale(n.scale());
            // Any fraction is truncated toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
            return n.toBigInteger();
        }
        // reportUnexpectedToken always throws
        ctxt.reportUnexpectedToken(p, getValueType(ctxt));
        throw null;
    }

    @Override
    public final Object getNullValue(DeserializationContext ctxt) {
        return BigInteger.ZERO;
    }
    
    @Override
    public final int getKind() {
        return 6;
    }
}
