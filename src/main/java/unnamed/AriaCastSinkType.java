package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the AriaCast sinks: each gets its audio and control WebSockets and a sender thread, which
 * takes the PCM chunks that sendAudio queues.
 */
public final class AriaCastSinkType extends SinkBase {

    @Override
    public final void addSink(SinkDevice device) {
        AriaCastSink sink = (AriaCastSink) device;
        sink.setState(ConnectionState.CONNECTING);
        sink.started = false;
        sink.volumeAvailable = false;
        sink.queue.clear();
        sink.resetBuffer(sink.bufferSize);
        // The stored level goes to the receiver once its control socket reports volume support.
        sink.volumeLevel = sink.getVolume();
        sink.initialVolumeSent = false;
        sink.volumeSyncPending = true;
        try {
            sink.connectAudio();
            sink.connectControl();
            sink.senderThread = new Thread(new DispatchRunnable(8, sink), "AriaCast-sender");
            sink.senderThread.start();
            sink.setState(ConnectionState.CONNECTED);
        } catch (IOException e) {
            sink.setError(e);
        }
    }

    /**
     * started marks the sink as stopping, so the sender thread does not report the closed socket
     * as a failure.
     */
    @Override
    public final void setSinkConnected(SinkDevice device, boolean updateState) {
        AriaCastSink sink = (AriaCastSink) device;
        if (updateState) {
            sink.setState(ConnectionState.DISCONNECTING);
        }
        sink.started = true;
        Thread sender = sink.senderThread;
        sink.senderThread = null;
        if (sender != null) {
            sender.interrupt();
        }
        AriaCastSink.closeSocket(sink.audioSocket);
        sink.audioSocket = null;
        AriaCastSink.closeSocket(sink.controlSocket);
        sink.controlSocket = null;
        sink.volumeAvailable = false;
        sink.queue.clear();
        if (updateState) {
            sink.setState(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public final void stop() {
        // nothing to do: every sink holds its own sockets
    }

    /**
     * A connected AriaCast sink takes raw PCM, so the audio engine must deliver type 2.
     */
    @Override
    public final boolean isVolumeStepSupported() {
        return isInState(ConnectionState.CONNECTED);
    }

    /**
     * Raw PCM (type 2) is cut into chunks of the sink's buffer size. A full queue drops the chunk,
     * so a slow receiver loses audio instead of delaying it.
     */
    @Override
    public final void sendAudio(byte[] audioData, int length, int type) {
        if (type != 2) return;
        for (AriaCastSink sink : (CopyOnWriteArrayList<AriaCastSink>) (CopyOnWriteArrayList) listeners) {
            if (sink.state != ConnectionState.CONNECTED) continue;
            synchronized (sink.lock) {
                int offset = 0;
                while (offset < length) {
                    int take = Math.min(length - offset, sink.bufferSize - sink.bufferOffset);
                    System.arraycopy(audioData, offset, sink.buffer, sink.bufferOffset, take);
                    sink.bufferOffset += take;
                    offset += take;
                    if (sink.bufferOffset == sink.bufferSize) {
                        sink.queue.offer(Arrays.copyOf(sink.buffer, sink.bufferSize));
                        sink.bufferOffset = 0;
                    }
                }
            }
        }
    }
}
