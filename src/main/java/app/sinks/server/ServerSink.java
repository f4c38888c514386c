/*
 * Turns an incoming HTTP connection into a one-shot sink. The constructor reads the request line
 * and picks the audio format named in it, answering 404 when none matches. configure later answers
 * the same socket with a 302 redirect to the stream URL and closes it. The sink removes itself
 * from SinkManager when configured and offers no mute or volume control.
 */
package app.sinks.server;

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

import unnamed.AbstractStreamSink;
import unnamed.AudioFormat;

public class ServerSink extends AbstractStreamSink {

    public static final String SINK_PREFIX = "Server";

    /**
     * The accepted client socket; the constructor reads from it, and configure writes the redirect
     * to it and then closes it.
     */
    public Socket socket2;

    /**
     * Stays null when the request names no known format, so getFormat then returns null.
     */
    public AudioFormat format2 = null;

    public ServerSink(Socket socket) {
        super(UUID.randomUUID().toString());
        this.socket2 = socket;

        try {
            InputStream inputStream = this.socket2.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            OutputStream outputStream = this.socket2.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

            String line = "";

            try {
                // Uppercasing lets a lowercase path such as /stream.mp3 match the constant names.
                // If the stream ends first, readLine gives null, the exception is caught, and line
                // keeps its initial value, so no format matches below.
                line = bufferedReader.readLine().toUpperCase();
            } catch (NullPointerException ex) {
                ex.toString();
            }

            // Only the first three formats are matched against the request line
            AudioFormat[] formats = AudioFormat.values();
            for (int i = 0; i < 3; i++) {
                AudioFormat format = formats[i];
                // Matching is by substring in enum order, so the first of the three constants
                // found anywhere in the line wins.
                if (line.contains(format.name())) {
                    this.format2 = format;
                    break;
                }
            }

            // With no match the client gets a 404, and format2 and defaultAlias stay unset.
            if (this.format2 == null) {
                bufferedWriter.write("HTTP/1.1 404 Not Found\r\n");
                bufferedWriter.write("Connection: close\r\n");
                bufferedWriter.write("\r\n");
                bufferedWriter.flush();

                return;
            }

            // The alias is the client's IP address followed by the format name in parentheses.
            this.defaultAlias = String.format("%s (%s)", ((InetSocketAddress)socket.getRemoteSocketAddress()).getAddress().getHostAddress(), this.format2.name());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean supportsMute() {
        return false;
    }

    @Override
    public boolean supportsVolumeCommand() {
        return false;
    }

    @Override
    public void sendMute(boolean muteOutput) {}

    @Override
    public void sendVolume(int level) {}

    @Override
    public float getBufferSeconds() {
        return 0F;
    }

    @Override
    public AudioFormat getFormat() {
        return this.format2;
    }

    @Override
    public boolean configure(String url, String imageUrl, String title, String album, AudioFormat streamFormat) {
        // Removed from SinkManager before the reply is written; true is returned even when writing
        // or closing throws.
        SinkManager.removeSink(this);

        try {
            OutputStream outputStream = this.socket2.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

            // The client is sent to the stream URL with a 302 and no body, and the socket is then
            // closed.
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

    @Override
    public void release() {}

    @Override
    public Class getSinkClass() {
        return ServerSinkCatalog.class;
    }

    @Override
    public String getPrefix() {
        return ServerSink.SINK_PREFIX;
    }
}
