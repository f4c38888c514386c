/*
 * Describes a Heos speaker as a DLNA sink that is always fed WAV and announces each item with a
 * broadcast-stream DIDL class. Mute and level control are offered only while host and udn are both
 * unset, and the rest of the playback work comes from DlnaSink.
 */
package app.sinks.heos;

import app.weltalor.sink.base.StreamSink;
import app.weltalor.sink.base.Transport;

import app.sink.dlna.DlnaSink;

import org.jupnp.model.meta.Device;

import org.jupnp.support.model.DIDLObject;

public class HeosSink extends DlnaSink {

    public static final String SINK_PREFIX = "Heos";

    public String host = null, udn = null;

    public HeosSink(String sinkId) {
        super(sinkId);
    }

    public HeosSink(String sinkId, Device device) {
        super(sinkId);
        this.device = device;
    }

    @Override
    public boolean canMute() {
        // Setting either host or udn turns off mute here and level control in canSetLevel.
        return host == null && udn == null;
    }

    @Override
    public boolean canSetLevel() {
        return host == null && udn == null;
    }

    @Override
    public StreamSink.StreamFormat getFormat() {
        return StreamSink.StreamFormat.WAV;
    }

    @Override
    public DIDLObject.Class getItemClass() {
        return new DIDLObject.Class("object.item.audioItem.audioBroadcast.stream");
    }

    @Override
    public Class<? extends Transport> getManagerClass() {
        return HeosSinkCatalog.class;
    }

    @Override
    public String getTypeName() {
        return HeosSink.SINK_PREFIX;
    }
}
