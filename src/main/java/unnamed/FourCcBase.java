/*
 * Base for named four-character codes. The constructor packs the four chars into one big-endian
 * int, and codeString unpacks it. Subclasses supply describe, which also serves as toString.
 */
package unnamed;

public abstract class FourCcBase {
    public final int code;
    public final String name;

    public FourCcBase(String code, String name) {
        if (code.length() != 4) {
            ValidationUtils.fail("Content Code must be 4 chars");
            throw null;
        }
        if (code.length() != 4) {
            ValidationUtils.fail("content code must have 4 characters!");
            throw null;
        }
        // Each char keeps only its low 8 bits, so "ABCD" packs to 0x41424344, and chars above 0xFF
        // do not come back unchanged from codeString.
        int bits = (code.charAt(0) & 0xFF) << 24;
        bits |= (code.charAt(1) & 0xFF) << 16;
        bits |= (code.charAt(2) & 0xFF) << 8;
        bits |= (code.charAt(3) & 0xFF);
        this.code = bits;
        this.name = name;
    }

    /**
     * Returns count spaces; a count of 0 gives an empty string.
     */
    public static String spaces(int count) {
        StringBuffer buffer = new StringBuffer(count);
        int o = 0;
        while (o < count) {
            buffer.append(' ');
            o++;
        }
        return buffer.toString();
    }

    public final String codeString() {
        int value = this.code;
        char[] chars = new char[]{
                (char) ((value >> 24) & 0xFF),
                (char) ((value >> 16) & 0xFF),
                (char) ((value >> 8) & 0xFF),
                (char) (value & 0xFF)
        };
        return new String(chars);
    }

    public abstract String describe();

    @Override
    public final String toString() {
        return describe();
    }
}
