package app.sinks.samsung;

import android.net.Uri;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.StreamSink;
import app.weltalor.sink.base.Transport;

import net.valroza.b0;
import net.valroza.e_2;
import net.valroza.l;
import net.valroza.x;

import java.util.Objects;

public class SamsungSink extends StreamSink {

    public static final String SINK_PREFIX = "Samsung";

    public b0 device;

    public e_2 player;

    public SamsungSink(String sinkId) {
        super(sinkId);
    }

    public SamsungSink(String sinkId, b0 device) {
        super(sinkId);
        this.device = device;
    }

    @Override
    public boolean canMute() {
        return true;
    }

    @Override
    public boolean canSetLevel() {
        return true;
    }

    @Override
    public float getBufferSeconds() {
        return 0;
    }

    /**
     * A preference of 0 selects MP3. The default of 1 and any other value select WAV.
     */
    @Override
    public StreamFormat getFormat() {
        StreamFormat format = StreamFormat.WAV;
        int i = WeltaLorApplication.preferences.getInt("samsung_audio_format", 1);

        if (i == 0) {
            format = StreamFormat.MP3;
        } else if (i == 1) {
            format = StreamFormat.WAV;
        }

        return format;
    }

    @Override
    public boolean startPlayback(String streamUrl, String imageUrl, String title, String album, StreamFormat format) {
        // A player is created and loaded only when none exists; a repeated call leaves the current
        // player as it is and still returns true.
        if (this.player == null) {
            this.player = new e_2(this.device, Uri.parse(Objects.requireNonNull(this.device.a)), this.sinkId);

            // The load result arrives later: true is returned before it is known, and a failure is
            // reported through fail().
            this.player.c(Uri.parse(streamUrl), title, album, Uri.parse(imageUrl), -1, new x() {
                @Override
                public void a(Object result) {
                    new StringBuilder("Media loaded successfull on sink ")
                            .append(SamsungSink.this)
                            .append("!");
                }

                @Override
                public void b(l error) {
                    fail(new Exception("Failed to load media: " + error.c));
                }
            });
        }

        return true;
    }

    /**
     * The player is cleared even when the stop call throws, so the next startPlayback builds a
     * fresh one.
     */
    @Override
    public void stopPlayback() {
        try {
            if (this.player != null) {
                this.player.b_4.l(true, new x() {
                    @Override
                    public void b(l error) {}

                    @Override
                    public void a(Object result) {}
                });
            }
        } catch (Exception ex) {
            toString();
        }

        this.player = null;
    }

    /**
     * Does nothing without a player; errors from the command are swallowed.
     */
    @Override
    public void setMuteOutput(boolean muteOutput) {
        try {
            if (this.player != null) {
                this.player.b_4.i(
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
    public void setOutputLevel(int level) {
        try {
            if (this.player != null) {
                // The level is sent as text, e.g. 35 becomes "setVolume:35".
                this.player.b_4.i(
                        "playerControl",
                        "setVolume:" + level
                        , "host", null);
            }
        } catch (Exception ex) {
            toString();
        }
    }

    @Override
    public Class<? extends Transport> getManagerClass() {
        return SamsungSinkCatalog.class;
    }

    @Override
    public String getTypeName() {
        return SamsungSink.SINK_PREFIX;
    }
}
