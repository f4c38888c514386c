/*
 * Describes a Heos-prefixed DLNA sink that serves WAV as an audio broadcast stream item and names
 * HeosSinkCatalog as its sink class.
 */
package unnamed;

import app.sinks.heos.HeosSinkCatalog;

import org.jupnp.support.model.DIDLObject;

public final class HeosStreamItem extends DlnaSinkDevice {

	public static final String SINK_PREFIX = "Heos";

	/**
	 * Both ids start null; once either is set, the mute and volume checks below return false.
	 */
	public String zoneId = null;
	public String groupId = null;

	public HeosStreamItem(String id) {
		super(id);
	}

	@Override
	public final boolean supportsMute() {
		// Mute is offered only while the item belongs to neither a zone nor a group.
		return zoneId == null && groupId == null;
	}

	@Override
	public final boolean supportsVolumeCommand() {
		return zoneId == null && groupId == null;
	}

	@Override
	public final AudioFormat getFormat() {
		return AudioFormat.WAV;
	}

	@Override
	public final DIDLObject.Class getItemClass() {
		return new DIDLObject.Class("object.item.audioItem.audioBroadcast.stream");
	}

	@Override
	public final java.lang.Class getSinkClass() {
		return HeosSinkCatalog.class;
	}

	@Override
	public final String getPrefix() {
		return SINK_PREFIX;
	}

}
