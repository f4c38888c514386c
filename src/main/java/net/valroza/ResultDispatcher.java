/*
 * Runnable that hands one received Message to a MessageListener when run; the SocketClient passed
 * to the constructor is not stored.
 */
package net.valroza;

public class ResultDispatcher implements Runnable {
    public final SocketClient.MessageListener callback;
    public final Message message;

    public ResultDispatcher(SocketClient socketClient, SocketClient.MessageListener listener, Message message) {
        this.callback = listener;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.onMessage(this.message);
    }
}
