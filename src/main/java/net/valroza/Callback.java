package net.valroza;

/**
 * Receives the result of an asynchronous request, either a success value or a SocketError.
 */
public interface Callback<T> {
    /**
     * Invoked when the operation succeeds.
     */
    void onSuccess(T result);

    /**
     * Invoked when the operation fails.
     */
    void onError(SocketError error);
}
