/*
 * Handles the result of an AVTransport Play sent after DlnaSinkDevice.configure. On success, for
 * renderers with SetVolume, it swaps the sink's RenderingControl subscription for a new 600-second
 * DlnaEventSubscription, so volume changes made on the device reach the sink. A failed Play only
 * builds a message.
 */
package app.sink.dlna;

import unnamed.DlnaSinkDevice;
import unnamed.RegistryDiscovery;


import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

public class DlnaPlayCallback extends org.jupnp.support.avtransport.callback.Play {
	public final DlnaSinkDevice sink;
	public DlnaPlayCallback(DlnaSinkDevice sink, Service avTransportPlay) {
		super(avTransportPlay);
		this.sink = sink;
	}

	@Override
	public void success(ActionInvocation invocation) {
		new StringBuilder().append("Successfully executed Play on ").append(sink);
		if(sink.supportsVolumeCommand()) {
			// The previous subscription is ended before the field is replaced.
			sink.cancelSubscription();

			Service renderingControlService = sink.device.findService(DlnaSinkDevice.renderingControlService);
			if (renderingControlService != null) {
				try {	
					sink.subscription = new DlnaEventSubscription(sink, renderingControlService, 600);
					RegistryDiscovery.registryHolder.getControlPoint().execute(sink.subscription);
				} catch (Exception ignored) {
				}
			}
		}	
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
		new StringBuilder("Failed to execute Play on ").append(sink).append(" with '").append(defaultMessage).append("'. Ignoring!");
	}
}
