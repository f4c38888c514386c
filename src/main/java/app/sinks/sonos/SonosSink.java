/*
 * Adapts the DLNA sink to Sonos players. MP3 streams are announced under a Sonos-specific URL
 * scheme, WAV streams get a buffer set by preference, and volume changes go to the
 * GroupRenderingControl service when it is present. The snapshotUnavailable flag links
 * startPlayback and sendVolume, so the group volume snapshot is retried before each SetGroupVolume
 * until one succeeds in the current track. Mute is reported as unsupported.
 */
package app.sinks.sonos;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.UPnPDiscovery;
import app.weltalor.sink.base.StreamSink;
import app.weltalor.sink.base.Transport;

import app.sink.dlna.DlnaSink;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

import org.jupnp.support.model.DIDLObject;

public class SonosSink extends DlnaSink {

    public static final String SINK_PREFIX = "Sonos";

    /**
     * Set after a SnapshotGroupVolume call succeeds and cleared by startPlayback; while it is
     * true, sendVolume skips the snapshot.
     */
    public boolean snapshotUnavailable = false;

    public SonosSink(String sinkId) {
        super(sinkId);
    }

    public SonosSink(String sinkId, Device device) {
        super(sinkId);
        this.device = device;
    }

    @Override
    public boolean canSetLevel() {
        return true;
    }

    /**
     * For WAV the stored buffer_time_sonos value is used, or 2 seconds when none is stored.
     */
    @Override
    public float getBufferSeconds() {
        // MP3 streams are not buffered
        return this.format == StreamSink.StreamFormat.MP3 ?
                0 :
                WeltaLorApplication.preferences.getFloat("buffer_time_sonos", 2);
    }

    @Override
    public StreamFormat getFormat() {
        StreamFormat format = StreamFormat.MP3;

        // Only a stored value of 1 selects WAV; 0, the default, and any other value give MP3.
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

    @Override
    public void sendVolume(long outputLevel) {
        // Without this service, or without its SetGroupVolume action, the call falls through to
        // the DLNA volume path at the end.
        Service groupService = this.device.findService(new UDAServiceId("GroupRenderingControl"));

        if (groupService != null) {
            if (!this.snapshotUnavailable) {
                this.toString();

                org.jupnp.model.meta.Action snapshotAction = groupService.getAction("SnapshotGroupVolume");

                if (snapshotAction != null) {
                    ActionInvocation snapshotInvocation = new ActionInvocation<>(snapshotAction);
                    snapshotInvocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0L));

                    org.jupnp.controlpoint.ControlPoint controlPoint = UPnPDiscovery.upnpService.a();
                    // The snapshot runs synchronously on this thread, so it completes before the
                    // volume is set below.
                    new org.jupnp.controlpoint.ActionCallback.Default(snapshotInvocation, controlPoint).run();

                    // A snapshot without failure is taken only once per track
                    if (snapshotInvocation.getFailure() == null) {
                        this.snapshotUnavailable = true;
                    }
                }
            }

            this.toString();

            org.jupnp.model.meta.Action volumeAction = groupService.getAction("SetGroupVolume");

            if (volumeAction != null) {
                ActionInvocation volumeInvocation = new ActionInvocation<>(volumeAction);
                volumeInvocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0L));
                // InstanceID 0 is used for both actions, and the level is sent as an unsigned
                // two-byte value.
                volumeInvocation.setInput("DesiredVolume", new UnsignedIntegerTwoBytes(outputLevel));

                // The callbacks are empty, so the outcome of SetGroupVolume is never reported. The
                // request is handed to the control point to run asynchronously, and the method
                // returns without using the DLNA fallback.
                org.jupnp.controlpoint.ActionCallback callback = new org.jupnp.controlpoint.ActionCallback(volumeInvocation) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMsg) {

                    }

                    @Override
                    public void success(ActionInvocation invocation) {

                    }
                };

                ((org.jupnp.controlpoint.ControlPointImpl) UPnPDiscovery.upnpService.a()).execute(callback);

                return;
            }
        }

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
