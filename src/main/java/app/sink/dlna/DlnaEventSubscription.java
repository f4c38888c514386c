/*
 * Receives GENA events from a renderer's RenderingControl service and copies the reported volume
 * into the DlnaSinkDevice. Each event's LastChange XML is parsed with a RenderingControl parser.
 * The Volume value for instance 0 is converted to a 0-100 level using the device range fields that
 * DlnaSinkDevice.sendVolume fills in. The level is then stored and a volume-changed broadcast is
 * sent. The lifecycle callbacks (ended, both failed overloads, established, eventsMissed) take no
 * action on the sink, so its state changes only through eventReceived.
 */
package app.sink.dlna;

import unnamed.BroadcastHelper;
import unnamed.DlnaSinkDevice;

import android.content.Intent;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

import java.util.Map;
import java.util.Objects;

public class DlnaEventSubscription extends org.jupnp.controlpoint.SubscriptionCallback {

	public final DlnaSinkDevice sink;
	/**
	 * One parser per subscription, reused for every event.
	 */
	public final LastChangeParser lastChangeParser = new RenderingControlLastChangeParser();
	
    /**
     * requestedDurationSeconds is passed to jupnp as the subscription length to ask of the
     * renderer.
     */
    public DlnaEventSubscription(DlnaSinkDevice sink, Service service, int requestedDurationSeconds) {
        super(service, requestedDurationSeconds);
        this.sink = sink;
    }

    @Override
    public void eventReceived(org.jupnp.model.gena.GENASubscription subscription) {
		Map values;
		// The value map is read under the subscription's lock, and later work uses only the local
		// reference.
		synchronized (subscription) {
			values = subscription.getCurrentValues();
		}

        if(values != null && values.containsKey("LastChange")) {
            // Every occurrence of "Channel" in the XML is lowercased before parsing.
            String xml = String.valueOf(values.get("LastChange")).replaceAll("Channel", "channel");
            try {
                LastChange parserInstance = new LastChange(lastChangeParser, xml);

                org.jupnp.support.lastchange.EventedValue evented;
                synchronized (parserInstance) {
                    // Only instance ID 0 is read.
                    evented = parserInstance.getEventedValue(new UnsignedIntegerFourBytes(0), org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable.Volume.class);
                }

                org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable.Volume volume = (org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable.Volume) evented;
                if (volume != null) {
                    Object channelValue = volume.getValue();
                    if (channelValue != null) {
                        org.jupnp.support.renderingcontrol.lastchange.ChannelVolume channelVolume = (org.jupnp.support.renderingcontrol.lastchange.ChannelVolume) channelValue;
                        // The renderer's volume, mapped back over the range sendVolume uses (0-100
                        // until that range is read), becomes the stored level of the sink.
                        int min = Math.max(sink.minVolume, 0);
                        // With minVolume still -1 and maxVolume 100, a device volume of 37 gives
                        // 37. With a read range of 0-60, a volume of 30 gives 50.
                        int level = (int) Math.round((channelVolume.getVolume() - min) * 100.0 / (sink.maxVolume - min));
                        // Clamps out-of-range device values, e.g. 70 in a 0-60 range gives 117,
                        // which becomes 100.
                        level = Math.max(0, Math.min(100, level));
                        if (sink.getVolume() != level) {
                            sink.storeVolume(level);
                        }
                        // The broadcast goes out even when the level is unchanged.
                        Intent broadcast = new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED");
                        BroadcastHelper.send(broadcast, broadcast);
                    }
                }
            } catch (Exception ex) {
                // A parse or cast failure drops the event with no change to the sink.
                ex.toString();
            }
        }
    }

    @Override
    public void ended(org.jupnp.model.gena.GENASubscription subscription, org.jupnp.model.gena.CancelReason reason, UpnpResponse responseStatus) {
    	
    }

	@Override
	public void failed(org.jupnp.model.gena.GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
	               String defaultMsg) {
    }


    @Override
    public void established(org.jupnp.model.gena.GENASubscription subscription) {
    }

    @Override
    public void failed(org.jupnp.model.gena.GENASubscription subscription, UpnpResponse responseStatus, Exception exception) {
    	Objects.toString(exception);
    }

    @Override
    public void eventsMissed(org.jupnp.model.gena.GENASubscription subscription, int numberOfMissedEvents) {
    }

}
