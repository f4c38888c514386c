/*
 * Runnable that reports this connection's own client to an optional callback when run; the value
 * is null if the Clients registry cannot resolve one.
 */
package net.valroza;

public class ClientsDispatcher implements Runnable {
    public final Callback callback;
    public final SocketClient socket;

    public ClientsDispatcher(SocketClient socketClient, Callback callback) {
        this.socket = socketClient;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback != null) {
            this.callback.onSuccess(this.socket.clients.getMyClient());
        }
    }
}
