package app.weltalor.sinks.chromecast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import app.sink.chromecast.ChromecastMuteTask;
import app.sink.chromecast.ChromecastSinkFactory;
import app.sink.chromecast.ChromecastVolumeTask;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import su.litvak.chromecast.api.v2.ChromeCast;
import su.litvak.chromecast.api.v2.ChromeCastSpontaneousEvent;
import su.litvak.chromecast.api.v2.ChromeCastSpontaneousEventListener;
import su.litvak.chromecast.api.v2.Media;
import su.litvak.chromecast.api.v2.Request;
import su.litvak.chromecast.api.v2.Status;
import su.litvak.chromecast.api.v2.Volume;

import unnamed.AbstractStreamSink;
import unnamed.AudioFormat;
import unnamed.ConnectionState;

public class ChromecastSink extends AbstractStreamSink implements ChromeCastSpontaneousEventListener {
    public static final String SINK_PREFIX = "Chromecast";
    public final ChromeCast chromeCast;
    public String mediaUrl = null;

    public ChromecastSink(String uniqueId) {
        super(uniqueId);
        chromeCast = null;
    }

    public ChromecastSink(String uniqueId, String host, int port) {
        super(uniqueId);
        chromeCast = new ChromeCast(host, port);
        // The device listener is registered only when this preference is on, so without it
        // spontaneousEventReceived never fires and mute never triggers a disconnect.
        if (WeltaLorApplication.preferences.getBoolean("disconnectOnChromecastMute", false)) {
          chromeCast.registerListener(this);
        }
    }

    @Override
    public boolean supportsMute() {
        return true;
    }

    @Override
    public boolean supportsVolumeCommand() {
        return true;
    }

    @Override
    public float getBufferSeconds() {
        return 0f;
    }

    @Override
    public AudioFormat getFormat() {
        int audioFormat = WeltaLorApplication.preferences.getInt("chromecast_audio_format", 1);
        return audioFormat == 0 ? AudioFormat.MP3 : AudioFormat.WAV;
    }

    /**
     * Launches the WeltaLor receiver app on the Chromecast, falling back to the default media receiver when the
     * WeltaLor receiver is unavailable or the fallback is forced by preference, then loads the stream as live media.
     *
     * @param streamUrl Content id of the stream.
     * @param coverUrl HTTP url of the cover artwork.
     * @param title Media title.
     * @param artist Media artist.
     * @param format Format of the resulting audio stream.
     * @return true if playback started successfully, else false
     */
    @Override
    public boolean configure(String streamUrl, String coverUrl, String title, String artist, AudioFormat format) {

        // Every occurrence of "WeltaLor" in the cover url is replaced. sendArtwork sends this url
        // as artwork, not the stream url itself.
        this.mediaUrl = coverUrl.replace("WeltaLor", "current");

        try {
            Context context = WeltaLorApplication.getAppContext();
            String chromecastReceiverId = context.getString(R.string.weltalor_chromecast_media_receiver_id_production);
            String launchId;
            // The fixed id is used when the fallback preference is set or the device reports the
            // configured receiver as unavailable.
            if (WeltaLorApplication.preferences.getBoolean("forceFallbackCastReceiver", false) || !chromeCast.isAppAvailable(chromecastReceiverId)) {
                launchId = "CC1AD845";
            } else {
                launchId = chromecastReceiverId;
            }

            chromeCast.launchApp(launchId);

            Map<String, Object> imageObject = new HashMap<>();
            // The image url is the cover url. A width and height of 0 leave the size
            // unstated.
            imageObject.put("url", Uri.parse(coverUrl).toString());
            imageObject.put("width", 0);
            imageObject.put("height", 0);
            Map<String, Object> metadata = new HashMap<>();
            metadata.put("title" , title);
            metadata.put("images", Collections.singletonList(imageObject));
            metadata.put("metadataType", 3);
            metadata.put("artist", artist);
            Map<String, Object> customData = new HashMap<>();
            customData.put("type", "audio");
            // The LIVE stream type is used because the stream has no known duration.
            Media media = new Media(streamUrl, format.mimeType, null, Media.StreamType.LIVE, customData, metadata, null, null);
            chromeCast.load(media);
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Stop the App "playback".
     */
    @Override
    public void release() {
        try {
            // Stopping is best effort: a failure is swallowed and the sink keeps its state.
            chromeCast.stopApp();
        } catch (IOException ignored) { }
    }

    @Override
    public Class getSinkClass() {
        return ChromecastSinkFactory.class;
    }

    @Override
    public String getPrefix() { return SINK_PREFIX; }

    @Override
    public boolean supportsArtwork() {
        return true;
    }

    @Override
    public boolean isIconSet() {
        return true;
    }

    /**
     * Mute runs on its own thread so the caller is not blocked by network I/O. Separate calls
     * start separate threads, so their order on the device is not guaranteed.
     */
    @Override
    public void sendMute(boolean isMuted) {
        (new Thread(new ChromecastMuteTask(this, isMuted))).start();
    }

    // Requests a disconnect when the Chromecast reports that it was muted or set to zero volume.
    @Override
    public void spontaneousEventReceived(ChromeCastSpontaneousEvent spontaneousEvent) {
        // Only STATUS events count, and only while this sink is CONNECTED, so no disconnect is
        // sent before connecting or after leaving that state.
        if (spontaneousEvent.getType() == ChromeCastSpontaneousEvent.SpontaneousEventType.STATUS && state == ConnectionState.CONNECTED) {
            Status status = spontaneousEvent.getData(Status.class);

            boolean isSilent = false;
            // If reading the default-port volume fails, isSilent stays false and only this
            // connection's volume decides.
            if (chromeCast.getPort() != 8009) {
                ChromeCast primaryChromeCast = new ChromeCast(chromeCast.getAddress()); // connect to the default port of the same device.
                try {
                    Volume primaryVolume = primaryChromeCast.getStatus().volume;
                    isSilent = primaryVolume.muted || primaryVolume.level == 0;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        primaryChromeCast.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only a level of exactly 0 counts as silent; any positive level keeps the sink
            // connected.
            if (status.volume.muted || status.volume.level == 0 || isSilent) {
                Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
                intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", getPrefKey());
                WeltaLorApplication.getAppContext().sendBroadcast(intent);
            }
        }
    }
    /**
     * Each call starts a new thread, so rapid level changes may reach the device out of order.
     */
    @Override
    public void sendVolume(int volume) {
        (new Thread(new ChromecastVolumeTask(this, volume))).start();
    }

    @Override
    public void sendArtwork(byte[] image) throws IOException {
        // The image bytes are not sent. Only the artwork url goes out, with "?<current millis>"
        // appended so the value differs on every call.
        MetadataRequest request = new MetadataRequest(null, null, null, mediaUrl + "?" + System.currentTimeMillis());
        chromeCast.send("urn:x-cast:app.weltalor", request);
    }

    @Override
    public void sendMetadata(String artist, String album, String title) throws IOException {
        MetadataRequest request = new MetadataRequest(artist, album, title, null);
        chromeCast.send("urn:x-cast:app.weltalor", request);
    }

    /**
     * Null fields are left out of the JSON, so metadata messages carry no artwork and sendArtwork
     * messages carry only artwork.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class MetadataRequest implements Request {
        private Long requestId;
        @JsonProperty private final String artist;
        @JsonProperty private final String album;
        @JsonProperty private final String track;
        @JsonProperty private final String artwork;

        public MetadataRequest(String artist, String album, String track, String artwork) {
            this.artist = artist;
            this.album = album;
            this.track = track;
            this.artwork = artwork;
        }

        @Override
        public Long getRequestId() {
            return requestId;
        }

        @Override
        public void setRequestId(Long requestId) {
            this.requestId = requestId;
        }
    }
}
