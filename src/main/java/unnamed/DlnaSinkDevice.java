/*
 * Drives a UPnP/DLNA renderer through jupnp control-point actions. configure describes the stream
 * as DIDL-Lite metadata and sends SetAVTransportURI, and the success callback of that action sends
 * Play. Play's callback, DlnaPlayCallback, then subscribes to RenderingControl events, which
 * DlnaEventSubscription writes back into this object's volume. Levels 0-100 are mapped onto the
 * renderer's Volume range, which sendVolume reads once into minVolume and maxVolume; the event
 * handler uses the same fields for the reverse mapping. release ends the subscription and sends
 * Stop, and all actions report their results asynchronously in callbacks.
 */
package unnamed;

import app.weltalor.WeltaLorApplication;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.meta.StateVariableAllowedValueRange;
import org.jupnp.model.types.UDAServiceType;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.MusicTrack;

import app.sink.dlna.DlnaPlayCallback;
import app.sink.dlna.DlnaSinkFactory;

/**
 * Virtual representation of a DLNA sink/renderer.
 */
public class DlnaSinkDevice extends AbstractStreamSink {
	public static final String SINK_PREFIX = "Dlna";

	public static final UDAServiceType renderingControlService = new UDAServiceType("RenderingControl");
	public static final UDAServiceType avTransportService = new UDAServiceType("AVTransport");
	
	public org.jupnp.model.meta.Device device;
	public org.jupnp.controlpoint.SubscriptionCallback subscription = null;
	public int maxVolume = 100;
	/**
	 * maxVolume defaults to 100, and minVolume -1 marks the range as unread. sendVolume replaces
	 * both on its first call.
	 */
	public int minVolume = -1;
	/**
	 * null means the renderer has not been checked yet. volumeEnabled tracks the SetVolume action
	 * and muteEnabled tracks SetMute.
	 */
	public Boolean volumeEnabled = null;
	public Boolean muteEnabled = null;
	
	public DlnaSinkDevice(String sinkId) {
		super(sinkId);
	}

	@Override
	public Class getSinkClass() {
		return DlnaSinkFactory.class;
	}

	@Override
	public String getPrefix() {
		return SINK_PREFIX;
	}
	
	@Override
	public boolean supportsMute() {
		// Without SetMute, muting falls back to setting the volume to 0, so SetVolume alone is
		// enough.
		return isMuteSupported() || supportsVolumeCommand();
	}
	
	@Override
	public boolean supportsVolumeCommand() {
		// With no device the cache is cleared and the result is false. The cached answer is kept
		// for as long as device stays non-null.
		if(device == null) {
			volumeEnabled = null;
		}
			
		if(volumeEnabled == null) {
			volumeEnabled = false;
			if(device != null) {
				Service rcService = device.findService(renderingControlService);
				if(rcService != null && rcService.getAction("SetVolume") != null) {
					volumeEnabled = true;
				}
			}
		}
		return volumeEnabled;
	}

	@Override
	public float getBufferSeconds() {
		return 0f;
	}
	
	@Override
	public AudioFormat getFormat() {
		int codec = getDeviceCodec();
		// A codec saved for this device under "deviceCodec" + id overrides the global
		// preference. -1 means none is saved.
		if(codec > -1) {
			return audioFormatFromCodec(codec);
		}
		return audioFormatFromCodec(WeltaLorApplication.preferences.getInt("dlna_audio_format", 1));
	}

	@Override
	public boolean configure(final String uri, String cover, final String title, final String album, final AudioFormat format) {
		// device must be set before this is called.
		final Service avTransport = device.findService(avTransportService);

		if (avTransport != null && avTransport.getAction("SetAVTransportURI") != null) {
			DIDLContent didl = new DIDLContent();
			PersonWithRole creator = new PersonWithRole(album, "Performer");
			
			Res res = new Res();
			// DLNA.ORG_PN carries the enum name of format, and the MIME type comes from the format
			// as well.
			res.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*", format.mimeType, 
					new StringBuilder("DLNA.ORG_PN=")
					.append(format.name())
					.append(";DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01700000000000000000000000000000").toString()));
			// 176400 equals 44100 samples × 2 channels × 2 bytes, matching the values set below.
			// The MP3 case later replaces it with 320000.
			res.setBitrate(176400L);
			res.setBitsPerSample(16L);
			res.setNrAudioChannels(2L);
			res.setSampleFrequency(44100L);
			res.setValue(uri);
			
			MusicTrack musicTrack = new MusicTrack("0", "0", title, album, album, creator, res);
			musicTrack.setRestricted(true);
			
			try {
				// Any ".png" in the cover address becomes ".jpeg". The URL is then rebuilt through
				// the multi-argument URI constructor, which percent-encodes characters such as
				// spaces. A malformed address leaves the track without album art.
				cover = cover.replace(".png", ".jpeg");
				URL url = new URL(cover);
				URI coverArtUri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				musicTrack.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(coverArtUri));
			} catch (URISyntaxException | MalformedURLException ignore) {
			}

			musicTrack.setClazz(getItemClass());
			didl.addItem(musicTrack);

			// The switch edits res after the item is added. The edits still reach the renderer
			// because the DIDL text is generated from the same objects afterward.
			switch (format) {
			case WAV:
				res.setSize(4294967295l);
				break;
			case MP3:
				res.setBitrate(320000L);
				break;			
			}
			
			try {
				@SuppressWarnings("serial")
				final org.jupnp.support.avtransport.callback.SetAVTransportURI callback = new org.jupnp.support.avtransport.callback.SetAVTransportURI(avTransport, uri, new org.jupnp.support.contentdirectory.DIDLParser().generate(didl)) {
					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
						
						new StringBuilder("SetAVTransportURI failed on ").append(DlnaSinkDevice.this).append(": ").append(defaultMessage);
						DlnaSinkDevice.this.setError(new Exception("SetAVTransportURI failed:" + defaultMessage));
					}
					@Override
					public void success(ActionInvocation invocation) {
						new StringBuilder("Successfully set AVTransportURI on ").append(DlnaSinkDevice.this);
						DlnaSinkDevice.this.toString();
						Service avTransportPlay = device.findService(avTransportService);

						if (avTransportPlay != null && avTransportPlay.getAction("Play") != null) {
							DlnaPlayCallback play = new DlnaPlayCallback(DlnaSinkDevice.this, avTransportPlay);
							RegistryDiscovery.registryHolder.getControlPoint().execute(play);
							
						} else {
							DlnaSinkDevice.this.toString();
						}				
					}
				};
			
				RegistryDiscovery.registryHolder.getControlPoint().execute(callback);
			} catch (Exception ignored) {
			}
			
		} else {
			setError(new Exception("Cannot retrieve AVTransport or receiver has no action for 'SetAVTransportURI'"));
			return false;
		}
		// true means only that the request was handed to the control point. Whether the renderer
		// accepted the URI arrives later in the callback.
		return true;
	}

	@Override
	public void release() {
		// The event subscription is ended before Stop is sent.
		cancelSubscription();
		
		Service avTransportStop = device.findService(avTransportService);
		org.jupnp.support.avtransport.callback.Stop stop = new org.jupnp.support.avtransport.callback.Stop(avTransportStop) {

			@Override
			public void success(ActionInvocation invocation) {
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
				new StringBuilder("Failed to send STOP-command to client: ").append(new Exception(defaultMessage));
			}

		};

		RegistryDiscovery.registryHolder.getControlPoint().execute(stop);
	}
	
	public int getDeviceCodec() {
		return WeltaLorApplication.preferences.getInt("deviceCodec" + id , -1);
	}

	@Override
	public void sendMute(boolean mute) {

		// Without SetMute, unmuting resends the stored level, because muting leaves that stored
		// level unchanged.
		if(isMuteSupported()) {
			Service renderingControl = device.findService(renderingControlService);

			org.jupnp.support.renderingcontrol.callback.SetMute setMute = new org.jupnp.support.renderingcontrol.callback.SetMute(renderingControl, mute) {

				@Override
				public void success(ActionInvocation invocation) {
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
				}
			};

			RegistryDiscovery.registryHolder.getControlPoint().execute(setMute);

		} else {
			sendVolume(mute ? 0 : getVolume());
		}
	}

	@Override
	public void sendVolume(int level) {
		Service renderingControl = device.findService(renderingControlService);
		// The range is read only on the first call. minVolume is set to 0 before the lookup, so a
		// renderer without a Volume range keeps 0-100 and is not queried again.
		if(minVolume == -1) {
			minVolume = 0;
			if(renderingControl.getStateVariable("Volume") != null) {
				StateVariableAllowedValueRange range = renderingControl.getStateVariable("Volume").getTypeDetails().getAllowedValueRange();
				if(range != null) {
					minVolume = Long.valueOf(range.getMinimum()).intValue();
					maxVolume = Long.valueOf(range.getMaximum()).intValue();
				}
			}
		}

		// Truncates the result: level 50 in a 0-60 range gives 30, and in the default 0-100 range
		// the level passes through unchanged.
		long volume = (long) (minVolume + level / 100.0 * (maxVolume-minVolume));
		new StringBuilder("Volume-range: ").append(minVolume).append(" - ").append(maxVolume).append(". Setting volume to: ").append(volume);
		applyVolume(volume);
	}

	/**
	 * Sends a raw device value with no range mapping, and the outcome is not reported.
	 */
	public void applyVolume(long volume) {
		Service renderingControl = device.findService(renderingControlService);
		org.jupnp.support.renderingcontrol.callback.SetVolume setVolume = new org.jupnp.support.renderingcontrol.callback.SetVolume(renderingControl, volume) {

			@Override
			public void success(ActionInvocation invocation) {
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
			}

		};

		RegistryDiscovery.registryHolder.getControlPoint().execute(setVolume);
	}

	public static AudioFormat audioFormatFromCodec(int codec) {
		// 0 gives MP3 and 2 gives WAV; 1 and any unknown code give LPCM.
		switch (codec) {
		case 0:
			return AudioFormat.MP3;
		case 1:
			return AudioFormat.LPCM;
		case 2:
			return AudioFormat.WAV;
		default:
			return AudioFormat.LPCM;
		}
	}
	
	public DIDLObject.Class getItemClass(){
		// Used as the DIDL class of the item built in configure.
		return MusicTrack.CLASS;
	}
	
	/**
	 * Errors from end are ignored and the field is cleared in every case, so this can be called
	 * whether or not a subscription exists.
	 */
	public final void cancelSubscription() {
		if (subscription != null) {
        	try {
        		subscription.end();
			} catch (Exception ignore) {
			}
        }		
        subscription = null;
	}

	public boolean isMuteSupported() {
		// Same caching rule as supportsVolumeCommand, but for the "SetMute" action.
		if(device == null) {
			muteEnabled = null;
		}
			
		if(muteEnabled == null) {
			muteEnabled = false;
			if(device != null) {
				Service rcService = device.findService(renderingControlService);
				if(rcService != null && rcService.getAction("SetMute") != null) {
					muteEnabled = true;
				}
			}
		}
		return muteEnabled;
	}
}
