package app.sink.dlna;

import app.weltalor.discovery.UPnPDiscovery;

import i.e.a.i.p.f_2;
import i.e.a.i.r.j_2;
import i.e.a.i.s.o;

/**
 * Handles the result of Play. On success it replaces the volume event subscription.
 */
public class DlnaPlayCallback extends i.e.a.l.a.a.a_2 {
	public final DlnaSink sink;
	public DlnaPlayCallback(DlnaSink sink, o avTransportPlay) {
		super(avTransportPlay);
		this.sink = sink;
	}

	@Override
	public void d(f_2 invocation) {
		new StringBuilder().append("Successfully executed Play on ").append(sink);
		// Subscribes only when the device supports SetVolume. Any old subscription is cancelled
		// first, so the sink holds at most one.
		if(sink.canSetLevel()) {
			sink.cancelSubscription();

			o renderingControlService = sink.device.g(DlnaSink.renderingControlService);
			if (renderingControlService != null) {
				try {	
					// Requested duration is 600 seconds.
					sink.subscription = new DlnaEventSubscription(sink, renderingControlService, 600);
					UPnPDiscovery.upnpService.a().b(sink.subscription);
				} catch (Exception ignored) {
				}
			}
		}	
	}

	@Override
	public void c(f_2 invocation, j_2 operation, String defaultMessage) {
		new StringBuilder("Failed to execute Play on ").append(sink).append(" with '").append(defaultMessage).append("'. Ignoring!");
	}
}
