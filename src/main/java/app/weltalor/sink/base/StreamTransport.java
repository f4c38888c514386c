/*
 * Streams audio to sinks by giving each one an http URL served from a server socket on this
 * device. start2 sets the sink to CONNECTING, opens the socket on a free port, starts a
 * ServerRunnable thread, builds the stream and cover URLs from the best local address, arms a
 * 20000 ms connect timeout and asks the sink to start playback. writeData hands each buffer to
 * connected sinks whose format matches. stop runs a StopTask with a five-second cancel, then
 * closes the server socket, the output stream and the client socket.
 */
package app.weltalor.sink.base;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class StreamTransport<SinkType extends StreamSink> extends Transport<SinkType> {

    public void release() {
    }

    /**
     * Stops at the first connected MP3 sink; MP3 sinks that are not connected do not count.
     */
    public boolean hasMp3Clients() {
        for (SinkType sink : sinks)
            if (sink.state == Sink.State.CONNECTED && sink.format == StreamSink.StreamFormat.MP3)
                return true;
        return false;
    }

    public boolean hasNonMp3Clients() {
        for (SinkType sink : sinks)
            if (sink.state == Sink.State.CONNECTED && sink.format != StreamSink.StreamFormat.MP3)
                return true;
        return false;
    }

    /**
     * Does nothing when muted. MP3 data goes unchanged to MP3 sinks and PCM data to WAV sinks,
     * while LPCM sinks get PCM with the two bytes of each sample swapped. Each sink's exceptions
     * are caught, so one broken sink does not stop delivery to the rest.
     */
    public void writeData(byte[] pcmData, int size, boolean muted, boolean isMp3 /* or LPCM */) {
        if (!muted) {
            // byte-swapped copy, shared by all LPCM sinks
            byte[] byteSwapped = null;
            for (SinkType sink : sinks)
                try {
                    if (sink.state == Sink.State.CONNECTED) {
                        if (sink.output != null) {
                            if (isMp3 && sink.format == StreamSink.StreamFormat.MP3 || !isMp3 && sink.format == StreamSink.StreamFormat.WAV) {
                                sink.padSilence();
                                sink.output.write(pcmData, 0, size);
                            } else if (sink.format == StreamSink.StreamFormat.LPCM && !isMp3) {
                                if (byteSwapped == null) {
                                    byteSwapped = new byte[size];
                                    // Swaps byte pairs: bytes 01 02 03 04 become 02 01 04 03. With
                                    // an odd size, the last byte stays zero because only size/2
                                    // pairs are copied.
                                    for (int i = 0, byteSwappedPos = 0; i < size / 2; i++) {
                                        byteSwapped[byteSwappedPos++] = pcmData[i * 2 + 1];
                                        byteSwapped[byteSwappedPos++] = pcmData[i * 2];
                                    }
                                }
                                sink.padSilence();
                                sink.output.write(byteSwapped, 0, size);
                            }
                        } else {
                            sink.toString();
                        }
                    }
                } catch (IOException ex) {
                    if (sink.state == Sink.State.CONNECTED) {
                        sink.toString();
                    }
                } catch (Exception e) {
                    Objects.toString(sink);
                }
        }
    }

    /**
     * IOException while opening the socket or starting fails the sink; a NullPointerException is
     * caught and leaves the sink as it is.
     */
    @Override
    public void start2(SinkType sink) {
        sink.setState(Sink.State.CONNECTING);
        try {
            // Port 0 lets the system pick a free port, which is read back for the URL.
            sink.serverSocket = new ServerSocket(0);
            String remoteBindAddress = Sink.getBestAddress();
            int localPort = sink.serverSocket.getLocalPort();
            ServerRunnable serverRunnable = new ServerRunnable(sink);
            new Thread(serverRunnable).start();
            // For an MP3 sink the stream path ends /WeltaLor.MP3, while the cover path is taken
            // before the suffix is added and ends /WeltaLor.png.
            String remoteURL = "http://" + Sink.getBestAddress() + ":" + sink.serverSocket.getLocalPort() + "/WeltaLor";
            String remoteCoverURL = remoteURL + ".png";
            StreamSink.StreamFormat format = sink.getFormat();
            if (format != null)
                remoteURL += "." + format.name();
            String title = WeltaLorApplication.getAppContext().getString(R.string.default_streaming_title);
            String trackName = WeltaLorApplication.preferences.getString("defaultTrackName", WeltaLorApplication.getAppContext().getString(R.string.app_name) + " " + CommonUtils.getDeviceName());
            // Any earlier timeout is cancelled first; if the new one is still armed after 20000
            // ms, the sink is failed with a timeout error.
            if (sink.timeoutTimer != null) {
                sink.timeoutTimer.cancel();
            }
            sink.timeoutTimer = new Timer();
            sink.timeoutTimer.schedule(new ConnectTimeoutTask(sink), 20000);

            if (!sink.startPlayback(remoteURL, remoteCoverURL, title, trackName, format)) {
                if (sink.timeoutTimer != null) {
                    sink.timeoutTimer.cancel();
                }
                // After a failed start the timeout is replaced by an empty timer, so the sink is
                // not failed a second time by the timeout.
                sink.timeoutTimer = new Timer();
                sink.fail(new Exception("Cannot start playback!"));
            }
        } catch (IOException ex) {
            sink.fail(ex);
        } catch (NullPointerException ex) {
            sink.toString();
        }
    }

    /**
     * Only a user stop reports DISCONNECTING at the start and DISCONNECTED at the end; otherwise
     * this method leaves the state alone.
     */
    public void stop(SinkType sink, boolean isUserAction) {
        if (sink.timeoutTimer != null) {
            sink.timeoutTimer.cancel();
        }
        if (isUserAction) {
            sink.setState(Sink.State.DISCONNECTING);
        }

        // run the stop task separately and cancel it after 5 seconds
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);
        // future.get blocks until StopTask ends or the CancelTask scheduled with its future acts.
        // Any exception is swallowed, and the pool is shut down in every case.
        Future<?> future = executorService.submit(new StopTask(sink));
        executorService.schedule(new CancelTask(future), 5, TimeUnit.SECONDS);

        try {
            future.get();
        } catch (Exception e) {
            e.toString();
        } finally {
            executorService.shutdownNow();
        }

        // Each resource is closed with errors ignored and then set to null, so a repeated stop
        // skips it.
        if (sink.serverSocket != null) {
            try {
                sink.serverSocket.close();
            } catch (IOException e) {
                /*IGNORED*/
            }
            sink.serverSocket = null;
        }
        if (sink.output != null) {
            try {
                sink.output.close();
            } catch (Exception e) {
                /*IGNORED*/
            }
            sink.output = null;
        }
        if (sink.socket != null) {
            try {
                sink.socket.close();
            } catch (Exception e) {
                /*IGNORED*/
            }
            sink.socket = null;
        }

        if (isUserAction) sink.setState(Sink.State.DISCONNECTED);
    }
}
