/*
 * Describes a failure with a numeric code, a name and a message, with factories for the different
 * sources of errors. create insists on a non-null name and message, and fromMap reads them from a
 * parsed error body. fromException and fromMessage produce code -1 with the name error. equals and
 * hashCode use all three fields.
 */
package net.valroza;

import java.util.Map;


public class SocketError {
    public final long code;
    public final String name;
    public final String message;

    public SocketError(long code, String name, String message) {
        this.code = code;
        this.name = name;
        this.message = message;
    }

    public static SocketError create(long code, String name, String message) {
        if (name != null && message != null) {
            return new SocketError(code, name, message);
        }

        // Either null argument ends in a NullPointerException instead of an error object.
        throw new NullPointerException();
    }

    public static SocketError fromMap(long code, Map<String, Object> map) {
        // Calling getClass makes a null map fail here with a NullPointerException.
        map.getClass();

        String name = (String) map.get("name");
        String resolvedName = "error";

        // A body without a name falls back to error, while a missing message is kept as null.
        if (name != null) {
            resolvedName = name;
        }
        String message = (String) map.get("message");
        return new SocketError(code, resolvedName, message);
    }

    public static SocketError fromException(Exception exception) {
        exception.getClass();

        return new SocketError(-1, "error", exception.getMessage());
    }

    public static SocketError fromMessage(String message) {
        message.getClass();

        return new SocketError(-1, "error", message);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SocketError)) {
            return false;
        }
        SocketError other = (SocketError) obj;
        other.getClass();

        if (this.code != other.code) {
            return false;
        }
        String thisName = this.name;
        String otherName = other.name;
        if (thisName == null) {
            if (otherName != null) {
                return false;
            }
        } else if (!thisName.equals(otherName)) {
            return false;
        }

        String thisMessage = this.message;
        String otherMessage = other.message;
        if (thisMessage == null) {
            if (otherMessage != null) {
                return false;
            }
        } else if (!thisMessage.equals(otherMessage)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        long code = this.code;

        // The long code is folded into an int by xoring its two halves; for code -1 they cancel to
        // 0, so this step gives (59 + 0) * 59 = 3481 before the name's hash is added.
        int hashCode = ((59 + ((int) ((code >>> 32) ^ code))) * 59) + (this.name == null ? 0 : this.name.hashCode());
        String message = this.message;
        return (hashCode * 59) + (message != null ? message.hashCode() : 0);
    }

    @Override
    public String toString() {
        return new StringBuilder("Error(code=").append(this.code).append(", name=").append(this.name).append(", message=").append(this.message).append(")").toString();
    }
}
