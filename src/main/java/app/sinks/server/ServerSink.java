package app.sinks.server;

import app.weltalor.sink.base.StreamSink;
import app.weltalor.sink.base.Transport;
import app.weltalor.sinks.SinkManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

/**
 * Wraps one incoming HTTP request. Its first line selects the format, and startPlayback answers
 * the request with a redirect to the stream.
 */
public class ServerSink extends StreamSink {

    public static final String SINK_PREFIX = "Server";

    public Socket socket2;

    public StreamFormat format2 = null;

    public ServerSink(Socket socket) {
        super(UUID.randomUUID().toString());
        this.socket2 = socket;

        try {
            InputStream inputStream = this.socket2.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            // The readers and writers are never closed, because closing a socket stream closes the
            // socket that startPlayback still writes to.
            OutputStream outputStream = this.socket2.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

            String line = "";

            // Uppercasing makes the match against enum names case-insensitive. A closed stream
            // leaves line empty, so nothing matches.
            try {
                line = bufferedReader.readLine().toUpperCase();
            } catch (NullPointerException ex) {
                ex.toString();
            }

            // Only the first three formats are matched against the request line
            StreamFormat[] formats = StreamFormat.values();
            for (int i = 0; i < 3; i++) {
                StreamFormat format = formats[i];
                if (line.contains(format.name())) {
                    this.format2 = format;
                    break;
                }
            }

            // With no match the client gets a 404, and format2 and sinkName stay unset.
            if (this.format2 == null) {
                bufferedWriter.write("HTTP/1.1 404 Not Found\r\n");
                bufferedWriter.write("Connection: close\r\n");
                bufferedWriter.write("\r\n");
                bufferedWriter.flush();

                return;
            }

            this.sinkName = String.format("%s (%s)", ((InetSocketAddress)socket.getRemoteSocketAddress()).getAddress().getHostAddress(), this.format2.name());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isUncompressed() {
        return false;
    }

    @Override
    public boolean canMute() {
        return false;
    }

    @Override
    public boolean canSetLevel() {
        return false;
    }

    @Override
    public void setMuteOutput(boolean muteOutput) {}

    @Override
    public void setOutputLevel(int level) {}

    @Override
    public float getBufferSeconds() {
        return 0F;
    }

    @Override
    public StreamFormat getFormat() {
        return this.format2;
    }

    @Override
    public boolean startPlayback(String url, String imageUrl, String title, String album, StreamFormat streamFormat) {
        // Removed first so the sink cannot be offered again; each request is answered only once.
        SinkManager.removeSink(this);

        try {
            OutputStream outputStream = this.socket2.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

            // The client then fetches the stream straight from url. IO errors are ignored and true
            // is still returned.
            bufferedWriter.write("HTTP/1.1 302 Found\r\n");
            bufferedWriter.write("Location: " + url + "\r\n");
            bufferedWriter.write("\r\n");
            bufferedWriter.flush();

            this.socket2.close();
        } catch (IOException ignored) { }

        return true;
    }

    @Override
    public void updateNotification() {}

    /**
     * Nothing to stop, because the socket was closed when the redirect was sent.
     */
    @Override
    public void stopPlayback() {}

    @Override
    public Class<? extends Transport> getManagerClass() {
        return ServerSinkCatalog.class;
    }

    @Override
    public String getTypeName() {
        return ServerSink.SINK_PREFIX;
    }
}
