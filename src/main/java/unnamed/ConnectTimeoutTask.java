/*
 * Timer task that reports a connection timeout to its owning sink by setting an error on it. The
 * kind chosen at construction picks the message.
 */
package unnamed;

import java.util.TimerTask;

public final class ConnectTimeoutTask extends TimerTask {
    public final int kind;
    public final AbstractStreamSink owner;

    public ConnectTimeoutTask(AbstractStreamSink owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 gives the reconnect message; any other value falls to the default branch and
        // gives the connect message.
        switch (this.kind) {
            case 0:
                this.owner.setError(new Exception("Receiver failed to reconnect within 4000ms!"));
                return;

            default:
                this.owner.setError(new Exception("Failed to connect within 20000ms!"));
                return;
        }
    }
}
