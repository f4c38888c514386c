package app.sinks.sonos;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.UPnPDiscovery;
import app.weltalor.sink.base.StreamSink;
import app.weltalor.sink.base.Transport;

import app.sink.dlna.DlnaSink;

import i.e.a.i.p.f_2;
import i.e.a.i.r.j_2;
import i.e.a.i.s.c_2;
import i.e.a.i.s.o;
import i.e.a.i.w.b0;
import i.e.a.i.w.f0;
import i.e.a.i.w.j0;

import org.jupnp.support.model.DIDLObject;

public class SonosSink extends DlnaSink {

    public static final String SINK_PREFIX = "Sonos";

    public boolean snapshotUnavailable = false;

    public SonosSink(String sinkId) {
        super(sinkId);
    }

    public SonosSink(String sinkId, c_2 device) {
        super(sinkId);
        this.device = device;
    }

    @Override
    public boolean canSetLevel() {
        return true;
    }

    /**
     * Non-MP3 formats buffer for the buffer_time_sonos preference, 2 seconds by default.
     */
    @Override
    public float getBufferSeconds() {
        // MP3 streams are not buffered
        return this.format == StreamSink.StreamFormat.MP3 ?
                0 :
                WeltaLorApplication.preferences.getFloat("buffer_time_sonos", 2);
    }

    /**
     * Only a preference of 1 selects WAV. The default of 0 and any other value select MP3.
     */
    @Override
    public StreamFormat getFormat() {
        StreamFormat format = StreamFormat.MP3;

        if (WeltaLorApplication.preferences.getInt("sonos_audio_format", 0) == 1) {
            format = StreamFormat.WAV;
        }

        return format;
    }

    @Override
    public boolean startPlayback(String url, String imageUrl, String title, String album, StreamFormat streamFormat) {
        // Reset for the next track
        this.snapshotUnavailable = false;

        if (streamFormat == StreamSink.StreamFormat.MP3) {
            url = url.replace("http", "x-rincon-mp3radio");
        }

        return super.startPlayback(url, imageUrl, title, album, streamFormat);
    }

    @Override
    public DIDLObject.Class getItemClass() {
        return new DIDLObject.Class("object.item.audioItem.audioBroadcast");
    }

    /**
     * Sets group volume through GroupRenderingControl, first taking a group volume snapshot that
     * runs synchronously on this thread.
     */
    @Override
    public void sendVolume(long outputLevel) {
        o groupService = this.device.f(new b0("GroupRenderingControl"));

        if (groupService != null) {
            if (!this.snapshotUnavailable) {
                this.toString();

                i.e.a.i.s.a_2 snapshotAction = groupService.a("SnapshotGroupVolume");

                if (snapshotAction != null) {
                    f_2 snapshotInvocation = new f_2<>(snapshotAction);
                    snapshotInvocation.d("InstanceID", new f0(0L));

                    i.e.a.h.b_2 controlPoint = UPnPDiscovery.upnpService.a();
                    new i.e.a.h.a_2.a_3(snapshotInvocation, controlPoint).run();

                    // A snapshot without failure is taken only once per track
                    if (snapshotInvocation.e == null) {
                        // A failed snapshot leaves the flag false, so it is retried on the next
                        // volume change.
                        this.snapshotUnavailable = true;
                    }
                }
            }

            this.toString();

            i.e.a.i.s.a_2 volumeAction = groupService.a("SetGroupVolume");

            if (volumeAction != null) {
                f_2 volumeInvocation = new f_2<>(volumeAction);
                // InstanceID 0 is the default UPnP instance.
                volumeInvocation.d("InstanceID", new f0(0L));
                volumeInvocation.d("DesiredVolume", new j0(outputLevel));

                // Runs asynchronously, and its success and failure callbacks ignore the result.
                i.e.a.h.a_2 callback = new i.e.a.h.a_2(volumeInvocation) {
                    @Override
                    public void c(f_2 invocation, j_2 response, String defaultMsg) {

                    }

                    @Override
                    public void d(f_2 invocation) {

                    }
                };

                ((i.e.a.h.c_2) UPnPDiscovery.upnpService.a()).a(callback);

                return;
            }
        }

        // Used when the group service or the SetGroupVolume action is missing.
        super.sendVolume(outputLevel);
    }

    @Override
    public boolean isMuteSupported() {
        return false;
    }

    @Override
    public Class<? extends Transport> getManagerClass() {
        return SonosSinkCatalog.class;
    }

    @Override
    public String getTypeName() {
        return SonosSink.SINK_PREFIX;
    }
}
