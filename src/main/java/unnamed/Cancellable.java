/*
 * Lets callers stop an operation and query whether it was stopped.
 */
package unnamed;

public interface Cancellable {
    void cancel();

    boolean isCancelled();
}
