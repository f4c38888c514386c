/*
 * An immutable error value made of a numeric code, a name and a message, with value-based
 * equality, hashing and a readable toString. The of factory rejects a null name or message.
 * fromException maps any exception to code -1 and name "error", so its message is null when the
 * exception carries none.
 */
package unnamed;

public final class ErrorInfo {
	public final long code;
	public final String name;
	public final String message;

    public ErrorInfo(long code, String name, String message) {
        this.code = code;
        this.name = name;
        this.message = message;
    }

    public static ErrorInfo of(long code, String name, String message) {
        if (name == null) {
            // throw null raises a NullPointerException, so a null argument never reaches the
            // constructor.
            throw null;
        } else if (message == null) {
            throw null;
        } else {
            return new ErrorInfo(code, name, message);
        }
    }

    public static ErrorInfo fromException(Exception exception) {
        if (exception == null) {
            throw null;
        } else {
            return new ErrorInfo(-1L, "error", exception.getMessage());
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ErrorInfo)) {
            return false;
        }

        ErrorInfo other = (ErrorInfo)obj;
        if (this.code != other.code) {
            return false;
        }

        String ownName = this.name;
        String otherName = other.name;
        // A null field equals only null here, which matches the 0 that hashCode uses for a null
        // field.
        if (ownName == null) {
            if (otherName != null) {
                return false;
            }
        } else if (!ownName.equals(otherName)) {
            return false;
        }

        String ownMessage = this.message;
        String otherMessage = other.message;
        if (ownMessage == null) {
            if (otherMessage != null) {
                return false;
            }
        } else if (!ownMessage.equals(otherMessage)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        long code = this.code;
        // Folds the 64-bit code into 32 bits by XORing its high and low halves, then adds the seed
        // 59; for example, code 1 gives 1 + 59 = 60 before the first multiply.
        int result = (int)(code >>> 32 ^ code) + 59;
        result = result * 59;
        String name = this.name;
        result += name == null ? 0 : name.hashCode();
        result = result * 59;
        String message = this.message;
        return result + (message == null ? 0 : message.hashCode());
    }

    @Override
    public final String toString() {
        return new StringBuilder("Error(code=").append(this.code).append(", name=").append(this.name).append(", message=").append(this.message).append(")").toString();
    }
}
