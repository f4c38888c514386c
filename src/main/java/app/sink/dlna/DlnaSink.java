package app.sink.dlna;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.UPnPDiscovery;
import app.weltalor.sink.base.StreamSink;
import app.weltalor.sink.base.Transport;

import i.e.a.i.p.f_2;
import i.e.a.i.r.j_2;
import i.e.a.i.s.o;
import i.e.a.i.s.q;
import i.e.a.i.w.c0;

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

/**
 * Virtual representation of a DLNA sink/renderer.
 */
public class DlnaSink extends StreamSink {
	public static final String SINK_PREFIX = "Dlna";

	/**
	 * Service types used for volume and mute control, and for transport commands.
	 */
	public static final c0 renderingControlService = new c0("RenderingControl");
	public static final c0 avTransportService = new c0("AVTransport");
	
	public i.e.a.i.s.c_2 device;
	/**
	 * Created after Play succeeds. It is cancelled before Stop and before a new one replaces it.
	 */
	public i.e.a.h.d_2 subscription = null;
	/**
	 * These defaults stay when the device reports no volume range. A minVolume of -1 means the
	 * range has not been read yet.
	 */
	public int maxVolume = 100;
	public int minVolume = -1;
	public Boolean volumeEnabled = null;
	public Boolean muteEnabled = null;
	
	public DlnaSink(String sinkId) {
		super(sinkId);
	}

	@Override
	public Class<? extends Transport> getManagerClass() {
		return DlnaSinkFactory.class;
	}

	@Override
	public String getTypeName() {
		return SINK_PREFIX;
	}
	
	@Override
	public boolean canMute() {
		return isMuteSupported() || canSetLevel();
	}
	
	@Override
	public boolean canSetLevel() {
		// With no device the cached answer is cleared, so support is checked again once a device
		// is set.
		if(device == null) {
			volumeEnabled = null;
		}
			
		if(volumeEnabled == null) {
			volumeEnabled = false;
			if(device != null) {
				o rcService = device.g(renderingControlService);
				// Volume control counts as available only when the rendering-control service is
				// found and has a "SetVolume" action.
				if(rcService != null && rcService.a("SetVolume") != null) {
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
	public StreamFormat getFormat() {
		int codec = getDeviceCodec();
		// A codec saved for this device under "deviceCodec" + sinkId overrides the global
		// preference. -1 means none is saved.
		if(codec > -1) {
			return audioFormatFromCodec(codec);
		}
		return audioFormatFromCodec(WeltaLorApplication.preferences.getInt("dlna_audio_format", 1));
	}

	@Override
	public boolean startPlayback(final String uri, String cover, final String title, final String album, final StreamFormat format) {
		// Needs device to be set.
		final o avTransport = device.g(avTransportService);

		if (avTransport != null && avTransport.a("SetAVTransportURI") != null) {
			DIDLContent didl = new DIDLContent();
			PersonWithRole creator = new PersonWithRole(album, "Performer");
			
			Res res = new Res();
			res.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*", format.mimeType, 
					new StringBuilder("DLNA.ORG_PN=")
					.append(format.name())
					.append(";DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01700000000000000000000000000000").toString()));
			// 44100 Hz x 16 bits x 2 channels / 8 = 176400 bytes per second.
			res.setBitrate(176400L);
			res.setBitsPerSample(16L);
			res.setNrAudioChannels(2L);
			res.setSampleFrequency(44100L);
			res.setValue(uri);
			
			MusicTrack musicTrack = new MusicTrack("0", "0", title, album, album, creator, res);
			musicTrack.setRestricted(true);
			
			try {
				cover = cover.replace(".png", ".jpeg");
				URL url = new URL(cover);
				// The multi-argument URI constructor quotes characters such as spaces. A malformed
				// cover URL leaves the track without album art.
				URI coverArtUri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				musicTrack.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(coverArtUri));
			} catch (URISyntaxException | MalformedURLException ignore) {
			}

			musicTrack.setClazz(getItemClass());
			didl.addItem(musicTrack);

			// These settings change the same res object that is already in the DIDL, so they still
			// apply when the callback is built below.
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
				final i.e.a.l.a.a.b_2 callback = new i.e.a.l.a.a.b_2(avTransport, uri, new i.e.a.l.c.c_2().e(didl)) {
					@Override
					public void c(f_2 invocation, j_2 operation, String defaultMessage) {
						
						new StringBuilder("SetAVTransportURI failed on ").append(DlnaSink.this).append(": ").append(defaultMessage);
						DlnaSink.this.fail(new Exception("SetAVTransportURI failed:" + defaultMessage));
					}
					@Override
					public void d(f_2 invocation) {
						// Play is sent only after SetAVTransportURI succeeds. If the device has no
						// Play action, nothing more happens.
						new StringBuilder("Successfully set AVTransportURI on ").append(DlnaSink.this);
						DlnaSink.this.toString();
						o avTransportPlay = device.g(avTransportService);

						if (avTransportPlay != null && avTransportPlay.a("Play") != null) {
							DlnaPlayCallback play = new DlnaPlayCallback(DlnaSink.this, avTransportPlay);
							UPnPDiscovery.upnpService.a().a(play);
							
						} else {
							DlnaSink.this.toString();
						}				
					}
				};
			
				// Exceptions here are dropped and the method still returns true. The result
				// arrives later through the callback.
				UPnPDiscovery.upnpService.a().a(callback);
			} catch (Exception ignored) {
			}
			
		} else {
			fail(new Exception("Cannot retrieve AVTransport or receiver has no action for 'SetAVTransportURI'"));
			return false;
		}
		return true;
	}

	@Override
	public void stopPlayback() {
		// The event subscription is ended before Stop so no more events arrive for the stopped
		// stream.
		cancelSubscription();
		
		o avTransportStop = device.g(avTransportService);
		i.e.a.l.a.a.c_2 stop = new i.e.a.l.a.a.c_2(avTransportStop) {

			@Override
			public void d(f_2 invocation) {
			}

			@Override
			public void c(f_2 invocation, j_2 operation, String defaultMessage) {
				new StringBuilder("Failed to send STOP-command to client: ").append(new Exception(defaultMessage));
			}

		};

		UPnPDiscovery.upnpService.a().a(stop);
	}
	
	public int getDeviceCodec() {
		return WeltaLorApplication.preferences.getInt("deviceCodec" + sinkId , -1);
	}

	@Override
	public void setMuteOutput(boolean mute) {

		// Uses the device's own mute when it has one. Otherwise mute sets level 0 and unmute
		// restores the saved level.
		if(isMuteSupported()) {
			o renderingControl = device.g(renderingControlService);

			i.e.a.l.e.a.a_2 setMute = new i.e.a.l.e.a.a_2(renderingControl, mute) {

				@Override
				public void d(f_2 invocation) {
				}

				@Override
				public void c(f_2 invocation, j_2 operation, String defaultMessage) {
				}
			};

			UPnPDiscovery.upnpService.a().a(setMute);

		} else {
			setOutputLevel(mute ? 0 : getSavedLevel());
		}
	}

	@Override
	public void setOutputLevel(int level) {
		o renderingControl = device.g(renderingControlService);
		// The range is read once from the "Volume" state variable and then cached. If it is
		// missing, the range stays 0-100.
		if(minVolume == -1) {
			minVolume = 0;
			if(renderingControl.c("Volume") != null) {
				q range = renderingControl.c("Volume").c.e;
				if(range != null) {
					minVolume = Long.valueOf(range.b).intValue();
					maxVolume = Long.valueOf(range.c).intValue();
				}
			}
		}

		// Level 50 with a range of 0-100 sends 50.
		long volume = (long) (level / 100.0 * (maxVolume-minVolume));
		new StringBuilder("Volume-range: ").append(minVolume).append(" - ").append(maxVolume).append(". Setting volume to: ").append(volume);
		sendVolume(volume);
	}

	public void sendVolume(long volume) {
		o renderingControl = device.g(renderingControlService);
		i.e.a.l.e.a.b_2 setVolume = new i.e.a.l.e.a.b_2(renderingControl, volume) {

			@Override
			public void d(f_2 invocation) {
			}

			@Override
			public void c(f_2 invocation, j_2 operation, String defaultMessage) {
			}

		};

		UPnPDiscovery.upnpService.a().a(setVolume);
	}

	/**
	 * Codec codes: 0 is MP3, 1 is LPCM, 2 is WAV. Any other value falls back to LPCM.
	 */
	public static StreamFormat audioFormatFromCodec(int codec) {
		switch (codec) {
		case 0:
			return StreamFormat.MP3;
		case 1:
			return StreamFormat.LPCM;
		case 2:
			return StreamFormat.WAV;
		default:
			return StreamFormat.LPCM;
		}
	}
	
	public DIDLObject.Class getItemClass(){
		return MusicTrack.CLASS;
	}
	
	/**
	 * Errors while ending the subscription are ignored. The field is always cleared so a new
	 * subscription can be made.
	 */
	public final void cancelSubscription() {
		if (subscription != null) {
        	try {
        		subscription.b();
			} catch (Exception ignore) {
			}
        }		
        subscription = null;
	}

	public boolean isMuteSupported() {
		// Same caching rule as canSetLevel, but for the "SetMute" action.
		if(device == null) {
			muteEnabled = null;
		}
			
		if(muteEnabled == null) {
			muteEnabled = false;
			if(device != null) {
				o rcService = device.g(renderingControlService);
				if(rcService != null && rcService.a("SetMute") != null) {
					muteEnabled = true;
				}
			}
		}
		return muteEnabled;
	}
}
