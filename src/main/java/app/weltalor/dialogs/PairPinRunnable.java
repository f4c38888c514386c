package app.weltalor.dialogs;

import java.net.Socket;

import unnamed.PairingClient;

/**
 * Sends the "/pair-pin-start" request on a socket from the client. Errors are only printed, so
 * the caller gets no signal.
 */
public final class PairPinRunnable implements Runnable {
    public final PairingClient client;

    public PairPinRunnable(PairingClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        try {
            Socket socket = client.connect();
            try {
                client.post(socket, "/pair-pin-start", null);
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
