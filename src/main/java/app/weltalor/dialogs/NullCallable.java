/*
 * Stateless Callable that always returns null; INSTANCE is the shared copy.
 */
package app.weltalor.dialogs;

import java.util.concurrent.Callable;

public final class NullCallable implements Callable {
    public static final NullCallable INSTANCE = new NullCallable();

    @Override
    public final Object call() {
        return null;
    }
}
