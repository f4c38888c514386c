package unnamed;

import java.io.IOException;

/**
 * One keep-alive of one sink's session, run on AirPlayOutput's executor. It does nothing once the
 * output's generation has moved on (the sockets were closed or reopened meanwhile).
 */
public final class SendTask implements Runnable {
    public final AirPlayOutput output;
    public final long generation;
    public final AirPlaySink sink;
    public final int protocolType;

    public SendTask(AirPlayOutput output, long generation, AirPlaySink sink, int protocolType) {
        this.output = output;
        this.generation = generation;
        this.sink = sink;
        this.protocolType = protocolType;
    }

    @Override
    public final void run() {
        try {
            CommandListener session = sink.session;
            if (output.generation == generation && session != null && sink.state == ConnectionState.CONNECTED
                    && sink.protocolType == protocolType) {
                session.onReset();
            }
        } catch (IOException e) {
            sink.setError(e);
        } finally {
            output.pendingSends.remove(sink, generation);
        }
    }
}
