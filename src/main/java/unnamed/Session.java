/*
 * Extends DataChannel with a method taking a Listener and a getter returning its Endpoint.
 */
package unnamed;

public interface Session extends DataChannel {
    void handle(Listener listener);
    Endpoint getSession();
}
