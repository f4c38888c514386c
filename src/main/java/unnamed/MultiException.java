/*
 * An exception whose message lists every ErrorDetail in errors after the base message. Stack
 * capture is deferred: fillInStackTrace returns this unchanged, so construction records no trace,
 * and captureStackTrace fills it in on request.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class MultiException extends DetailedException {
    public ArrayList errors;

    // The stack trace is only captured on demand through captureStackTrace()
    @Override
    public final Throwable fillInStackTrace() {
        synchronized (this) {
            return this;
        }
    }

    public final void captureStackTrace() {
        super.fillInStackTrace();
    }

    @Override
    public final String getMessage() {
        // With base "Failed: " and details a and b this gives "Failed: a, b.". No separator is
        // added after the base, and a null list returns the base alone.
        String message = getBaseMessage();
        ArrayList arrayList = this.errors;
        if (arrayList == null) {
            return message;
        }
        StringBuilder builder = new StringBuilder(message);
        for (Iterator it = arrayList.iterator(); it.hasNext(); ) {
            ErrorDetail detail = (ErrorDetail) it.next();
            builder.append(detail.toString());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append('.');
        return builder.toString();
    }

    protected MultiException() {
        super(null, null);
    }
}
