package unnamed;

import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stream served on the port "http_sink_port" (0 picks a free one) to any number of HTTP
 * clients, each in the format its request line names. CONNECTED while at least one client listens.
 */
public final class HttpSink extends SinkDevice {
    public static final String SINK_PREFIX = "Http";

    public final ConcurrentHashMap<OutputStream, AudioFormat> clientStreams = new ConcurrentHashMap<>();
    public volatile ServerSocket serverSocket = null;

    public HttpSink() {
        super(SINK_PREFIX);
        this.defaultAlias = WeltaLorApplication.getAppContext().getString(R.string.sink_name_http);
    }

    /**
     * Called when a client comes or goes; a stopped server keeps its state.
     */
    public final void refreshState() {
        if (this.serverSocket != null) {
            setState(this.clientStreams.isEmpty() ? ConnectionState.CONNECTING : ConnectionState.CONNECTED);
        }
    }

    public final String getStreamUrl(AudioFormat format) {
        ServerSocket server = this.serverSocket;
        int port = server != null ? server.getLocalPort() : WeltaLorApplication.preferences.getInt("http_sink_port", 0);
        return "http://" + SinkDevice.getLocalIpOrDefault() + ":" + port + "/WeltaLor." + format.name();
    }

    @Override
    public final String getPrefix() {
        return SINK_PREFIX;
    }

    @Override
    public final Class getSinkClass() {
        return Manager.class;
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final boolean supportsMute() {
        return false;
    }

    @Override
    public final boolean supportsVolumeCommand() {
        return false;
    }

    @Override
    public final void sendMetadata(String artist, String album, String title) {
    }

    @Override
    public final void sendMute(boolean muted) {
    }

    @Override
    public final void sendVolume(int volume) {
    }

    @Override
    public final void sendArtwork(byte[] image) {
    }

    /**
     * Runs the server of the HTTP sink: DispatchRunnable kind 18 accepts the clients and
     * DispatchTask kind 3 serves each of them.
     */
    public static final class Manager extends SinkBase {
        @Override
        public final void addSink(SinkDevice sink) {
            HttpSink httpSink = (HttpSink) sink;
            httpSink.setState(ConnectionState.CONNECTING);
            try {
                httpSink.serverSocket = new ServerSocket(WeltaLorApplication.preferences.getInt("http_sink_port", 0));
                CommonUtils.log(Log.DEBUG, "HTTP-sink listening at: " + SinkDevice.getLocalIpOrDefault() + ':' + httpSink.serverSocket.getLocalPort(), null);
                new Thread(new DispatchRunnable(18, httpSink)).start();
            } catch (IOException e) {
                httpSink.setError(e);
            }
        }

        /**
         * As in StreamServer, only a user disconnect changes the state; the server and every client
         * stream are closed either way.
         */
        @Override
        public final void setSinkConnected(SinkDevice sink, boolean userAction) {
            HttpSink httpSink = (HttpSink) sink;
            if (userAction) {
                httpSink.setState(ConnectionState.DISCONNECTING);
            }
            ServerSocket server = httpSink.serverSocket;
            httpSink.serverSocket = null;
            if (server != null) {
                try {
                    server.close();
                } catch (IOException e) {
                    CommonUtils.log(Log.ERROR, "Exception while stopping server!", e);
                }
            }
            for (OutputStream stream : httpSink.clientStreams.keySet()) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            httpSink.clientStreams.clear();
            if (userAction) {
                httpSink.setState(ConnectionState.DISCONNECTED);
            }
        }

        @Override
        public final void stop() {
            // nothing to do
        }

        @Override
        public final boolean isMuteSupported() {
            return hasClient(true);
        }

        @Override
        public final boolean isVolumeStepSupported() {
            return hasClient(false);
        }

        public final boolean hasClient(boolean mp3) {
            for (SinkDevice sink : listeners) {
                if (sink.state == ConnectionState.CONNECTED) {
                    for (AudioFormat format : ((HttpSink) sink).clientStreams.values()) {
                        if ((format == AudioFormat.MP3) == mp3) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Same formats as StreamServer: type 4 is encoded MP3, type 1 is not sent; LPCM clients get
         * the byte-swapped PCM.
         */
        @Override
        public final void sendAudio(byte[] buffer, int count, int type) {
            boolean isEncoded = type == 4;
            if (type == 1) return;

            byte[] modBuf = null;
            for (SinkDevice sink : listeners) {
                if (sink.state != ConnectionState.CONNECTED) continue;
                for (Map.Entry<OutputStream, AudioFormat> client : ((HttpSink) sink).clientStreams.entrySet()) {
                    AudioFormat format = client.getValue();
                    try {
                        if (format == AudioFormat.LPCM && !isEncoded) {
                            if (modBuf == null) {
                                modBuf = new byte[count];
                                CommonUtils.convertToLpcm(buffer, modBuf, count);
                            }
                            client.getKey().write(modBuf, 0, count);
                        } else if ((format == AudioFormat.MP3 && isEncoded) || (format == AudioFormat.WAV && !isEncoded)) {
                            client.getKey().write(buffer, 0, count);
                        }
                    } catch (IOException e) {
                        // The client's own thread removes its stream once the connection ends.
                        CommonUtils.log(Log.DEBUG, "Problem with client of sink " + sink + ": " + e, null);
                    }
                }
            }
        }
    }
}
