/*
 * Accepts connections on the sink's server socket in an endless loop and starts a new thread
 * running ClientHandler for each one. Any exception, such as the socket being closed, ends the
 * loop silently.
 */
package app.weltalor.sink.base;

import java.net.Socket;

public final class AcceptLoopTask implements Runnable {
    public final StreamSink server;

    public AcceptLoopTask(StreamSink server) {
        this.server = server;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                final Socket socket = server.serverSocket.accept();

                new Thread(new ClientHandler(server, socket)).start();
            }
        }
        catch (final Exception ignored) {
        }
    }
}
