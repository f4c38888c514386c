/*
 * Drives a Roku player over plain HTTP. startPlayback hands the player a stream URL with title,
 * album, format and artwork as query parameters, and stopPlayback stops that input and then
 * presses Home. Every request goes through sendCommand, which POSTs to the built URL and judges
 * success by the status code. Mute and level changes are not offered, and their setters do
 * nothing.
 */
package app.sinks.roku;

import app.weltalor.sink.base.StreamSink;
import app.weltalor.sink.base.Transport;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class RokuSink extends StreamSink {

    public static final String SINK_PREFIX = "Roku";

    public RokuSink(String sinkId) {
        super(sinkId);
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
        return 0;
    }

    @Override
    public StreamFormat getFormat() {
        return StreamSink.StreamFormat.MP3;
    }

    @Override
    public boolean startPlayback(String url, String imageUrl, String title, String album, StreamFormat streamFormat) {
        // The label and port fields form the host:port target of every request.
        String endpoint = String.format("%s:%s", this.label, this.port);

        try {
            // Parsed only to take its host for the h parameter; a malformed URL skips the request
            // and the method returns false.
            URL url2 = new URL(url);

            // Each value is URL-encoded as UTF-8 and the format name goes in lower case, so MP3 is
            // sent as mp3.
            return sendCommand(String.format("http://%s/input/15985?t=a&u=%s&a=sta&h=%s&songname=%s&artistname=%s&songFormat=%s&albumarturl=%s",
                    endpoint,
                    URLEncoder.encode(url, "UTF-8"),
                    URLEncoder.encode(url2.getHost(), "UTF-8"),
                    URLEncoder.encode(title, "UTF-8"),
                    URLEncoder.encode(album, "UTF-8"),
                    URLEncoder.encode(streamFormat.name().toLowerCase(), "UTF-8"),
                    URLEncoder.encode(imageUrl, "UTF-8")));
        } catch (MalformedURLException | UnsupportedEncodingException ignored) {}

        return false;
    }

    @Override
    public void stopPlayback() {
        String endpoint = String.format("%s:%s", this.label, this.port);

        // The three requests run in this order with 200 ms pauses between them; their results are
        // ignored, and an interrupted pause moves straight on to the next request.
        this.sendCommand(String.format("http://%s/input?a=sto", endpoint));
        try { Thread.sleep(200); } catch (InterruptedException ignored) { }

        this.sendCommand(String.format("http://%s/keypress/Home", endpoint));
        try { Thread.sleep(200); } catch (InterruptedException ignored) { }

        this.sendCommand(String.format("http://%s/keypress/Home", endpoint));
    }

    public final boolean sendCommand(String url) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection)new URL(url).openConnection();

            connection.setDoOutput(true);
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("POST");

            // Only 200 and 201 count as success; any exception, including a timeout after the 20
            // second connect limit, yields false, and the connection is disconnected in every
            // case.
            int code = connection.getResponseCode();

            return code == 200 || code == 201;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public Class<? extends Transport> getManagerClass() {
        return RokuSinkCatalog.class;
    }

    @Override
    public String getTypeName() {
        return RokuSink.SINK_PREFIX;
    }
}
