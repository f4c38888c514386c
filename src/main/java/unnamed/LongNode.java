/*
 * Wraps one long as a JSON integer node, writes it through the generator, and converts it on
 * request to int, double, BigDecimal or BigInteger.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Numeric node that contains simple 64-bit integer values.
 */
public final class LongNode
	extends NumberNode
{
	/**
	 * Primitive {@code long} value that this node wraps.
	 */
	public final long value;

    public LongNode(long v) {
        value = v;
    }
	
	@Override
	public void serialize(JsonGenerator g, SerializerProvider provider)
	{
		g.writeNumber(value);
	}

	@Override
	public int getNumberType() {
		return 2;
	}

	@Override
	public JsonToken getJsonToken() {
		return JsonToken.VALUE_NUMBER_INT;
	}

	@Override public boolean canConvertToInt() {
		// Narrowing in intValue is lossless only inside this range. For example, 4294967297 fails
		// here, and intValue then keeps the low 32 bits and returns 1.
		return (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE);
	}
	@Override public boolean canConvertToLong() { return true; }
	
	@Override
	public Number numberValue() { return Long.valueOf(value); }
	@Override
	public int intValue() { return (int) value; }
	@Override
	public long longValue() { return value; }
	@Override
	public double doubleValue() { return (double) value; }

	@Override
	public BigDecimal decimalValue() {
		return BigDecimal.valueOf(value);
	}
	@Override
	public BigInteger bigIntegerValue() {
		return BigInteger.valueOf(value);
	}

	@Override
	public final String asText() {
		String text = NumberStrings.text;
		if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
			int i = (int) value;
			// Small values use the cached strings
			if (i < NumberStrings.smallInts.length) {
				if (i >= 0) {
					return NumberStrings.smallInts[i];
				}
				// Maps -1 to index 0, -2 to index 1, and so on. Negatives beyond the cached table
				// fall through to Integer.toString.
				int negativeIndex = -i - 1;
				if (negativeIndex < NumberStrings.smallNegativeInts.length) {
					return NumberStrings.smallNegativeInts[negativeIndex];
				}
			}
			return Integer.toString(i);
		}
		return Long.toString(value);
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == this) return true;
		if (o == null) return false;
		// Only another LongNode with the same value is equal; a different node type holding the
		// same number is not.
		if (o instanceof LongNode) {
			return ((LongNode) o).value == value;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Folds the high 32 bits into the low 32 by XOR. For example, -1 gives -1 ^ -1 = 0.
		return (((int) value) ^ (int) (value >> 32));
	}
}
