/*
 * Plays a stream on a Samsung device through a ConnectRequest player built from the PlayerHost.
 * configure creates and connects the player, sendMute and sendVolume publish playerControl
 * messages over its session, and release disconnects that session and drops the player so that the
 * next configure starts over. The output format comes from a stored preference.
 */
package app.sinks.samsung;

import android.net.Uri;

import app.weltalor.WeltaLorApplication;
import net.valroza.Callback;
import net.valroza.ConnectRequest;
import net.valroza.PlayerHost;
import net.valroza.SocketError;

import unnamed.AbstractStreamSink;
import unnamed.AudioFormat;

public class SamsungSink extends AbstractStreamSink {

    public static final String SINK_PREFIX = "Samsung";

    public PlayerHost device;

    /**
     * Null until configure runs and again after release; each control method does nothing while it
     * is null.
     */
    public ConnectRequest player;

    public SamsungSink(String sinkId) {
        super(sinkId);
    }

    public SamsungSink(String sinkId, PlayerHost device) {
        super(sinkId);
        this.device = device;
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
        return 0;
    }

    @Override
    public AudioFormat getFormat() {
        AudioFormat format = AudioFormat.WAV;
        // A stored 0 gives MP3 and 1, the default, gives WAV; any other stored value falls back to
        // WAV.
        int i = WeltaLorApplication.preferences.getInt("samsung_audio_format", 1);

        if (i == 0) {
            format = AudioFormat.MP3;
        } else if (i == 1) {
            format = AudioFormat.WAV;
        }

        return format;
    }

    @Override
    public boolean configure(String streamUrl, String imageUrl, String title, String album, AudioFormat format) {
        // Runs only when no player exists, so a repeated configure keeps the current player and
        // its stream and still returns true.
        if (this.player == null) {
            // Needs device to be set, as the two-argument constructor does, because its uri is
            // read here.
            this.player = new ConnectRequest(this.device, this.device.uri, this.id);

            // The load result arrives later: true is returned before it is known, and a failure is
            // reported through setError().
            this.player.connect(Uri.parse(streamUrl), title, album, Uri.parse(imageUrl), -1, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    new StringBuilder("Media loaded successfull on sink ")
                            .append(SamsungSink.this)
                            .append("!");
                }

                @Override
                public void onError(SocketError error) {
                    setError(new Exception("Failed to load media: " + error.message));
                }
            });
        }

        return true;
    }

    /**
     * The player is cleared even when the stop call throws, so the next configure builds a
     * fresh one.
     */
    @Override
    public void release() {
        try {
            if (this.player != null) {
                this.player.session.disconnect(true, new Callback<Object>() {
                    @Override
                    public void onError(SocketError error) {}

                    @Override
                    public void onSuccess(Object result) {}
                });
            }
        } catch (Exception ex) {
            toString();
        }

        this.player = null;
    }

    @Override
    public void sendMute(boolean muteOutput) {
        try {
            if (this.player != null) {
                // Sends mute or unMute as a playerControl message addressed to host; any exception
                // from the session is swallowed.
                this.player.session.publish(
                        "playerControl",
                        muteOutput ?
                                "mute" :
                                "unMute"
                        , "host", null);
            }
        } catch (Exception ex) {
            toString();
        }
    }

    @Override
    public void sendVolume(int level) {
        try {
            if (this.player != null) {
                // The level goes as text after the colon, so 40 is sent as setVolume:40;
                // exceptions are swallowed as in sendMute.
                this.player.session.publish(
                        "playerControl",
                        "setVolume:" + level
                        , "host", null);
            }
        } catch (Exception ex) {
            toString();
        }
    }

    @Override
    public Class getSinkClass() {
        return SamsungSinkCatalog.class;
    }

    @Override
    public String getPrefix() {
        return SamsungSink.SINK_PREFIX;
    }
}
