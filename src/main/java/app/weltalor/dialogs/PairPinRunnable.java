package app.weltalor.dialogs;

import java.io.IOException;
import java.net.Socket;

import e.a.a.a.d_2;

/**
 * Sends the "/pair-pin-start" request on a socket from the client. I/O errors are only printed, so
 * the caller gets no signal.
 */
public final class PairPinRunnable implements Runnable {
    public final d_2 client;

    public PairPinRunnable(d_2 pairingClient) {
        this.client = pairingClient;
    }

    @Override
    public final void run() {
        d_2 pairingClient = this.client;
        int i = SinkListFragment.DEFAULT_VALUE;
        try {
            Socket socket = pairingClient.b();
            d.f.a.a.a_2.n0(socket, "/pair-pin-start", null, null);
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
