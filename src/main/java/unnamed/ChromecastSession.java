package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.sink.chromecast.ChromecastSinkFactory;
import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.chromecast.ChromecastSink;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import su.litvak.chromecast.api.v2.ChromeCast;
import su.litvak.chromecast.api.v2.ChromeCastSpontaneousEvent;
import su.litvak.chromecast.api.v2.ChromeCastSpontaneousEventListener;
import su.litvak.chromecast.api.v2.Media;
import su.litvak.chromecast.api.v2.Status;
import su.litvak.chromecast.api.v2.Volume;

/**
 * Audio sink that streams to a cast device at the given address and port, and can drop the
 * connection when the device is muted.
 */
public final class ChromecastSession extends AbstractStreamSink implements ChromeCastSpontaneousEventListener {

	public static final String SINK_PREFIX = "Chromecast";

	public final ChromeCast cast;
	public String currentUrl = null;

	public ChromecastSession(String name, String address, int port) {
		super(name);

		cast = new ChromeCast(address, port);

		// The listener is registered only here, so changing this preference affects only sessions
		// created afterwards.
		if (WeltaLorApplication.preferences.getBoolean("disconnectOnChromecastMute", false)) {
			cast.registerListener(this);
		}
	}

	/**
	 * This leaves cast null, so no method that reaches cast may be called on an instance built
	 * this way.
	 */
	public ChromecastSession(String name) {
		super(name);
		cast = null;
	}

	@Override
	public boolean supportsMute() {
		return true;
	}

	@Override
	public boolean supportsVolumeCommand() {
		return true;
	}

	@Override
	public float getBufferSeconds() {
		return 0;
	}

	@Override
	public AudioFormat getFormat() {
		// Any stored value other than 0 selects WAV; the default of 1 also gives WAV.
		return WeltaLorApplication.preferences.getInt("chromecast_audio_format", 1) != 0 ? AudioFormat.WAV : AudioFormat.MP3;
	}

	@Override
	public boolean configure(String streamUrl, String coverArtUrl, String title, String artist, AudioFormat format) {
		// coverArtUrl must not be null; every "WeltaLor" is replaced, e.g. ".../WeltaLor.jpg"
		// becomes ".../current.jpg".
		currentUrl = coverArtUrl.replace("WeltaLor", "current");
		try {
			String chromecastId = WeltaLorApplication.getAppContext().getString(R.string.weltalor_chromecast_media_receiver_id_production);
			// Fall back to the default receiver when forced or when the own receiver is not available
			if (WeltaLorApplication.preferences.getBoolean("forceFallbackCastReceiver", false) || !cast.isAppAvailable(chromecastId)) {
				chromecastId = "CC1AD845";
			}
			cast.launchApp(chromecastId);
			Map<String, Object> metadata = new HashMap<>();
			Map<String, Object> image = new HashMap<>();
			image.put("url", Uri.parse(coverArtUrl).toString());
			image.put("width", 0);
			image.put("height", 0);
			metadata.put("title", title);
			metadata.put("images", Collections.singletonList(image));
			metadata.put("metadataType", 3);
			metadata.put("artist", artist);
			Map<String, Object> customData = new HashMap<>();
			customData.put("type", "audio");
			// streamUrl is the content id, and the stream is loaded as live.
			Media media = new Media(streamUrl, format.mimeType, null, Media.StreamType.LIVE, customData, metadata, null, null);
			cast.load(media);
			return true;
		} catch (IOException e) {
			CommonUtils.log(Log.ERROR, "Failed to start playback due to Exception!", e);
			return false;
		}
	}

	@Override
	public void release() {
		try {
			// Stop failures are ignored so release always returns normally.
			synchronized (cast) {
				cast.stopApp();
			}
		} catch (IOException ignored) {}
	}

	@Override
	public Class getSinkClass() {
		return ChromecastSinkFactory.class;
	}

	@Override
	public String getPrefix() {
		return SINK_PREFIX;
	}

	@Override
	public boolean supportsArtwork() {
		return true;
	}

	@Override
	public boolean isIconSet() {
		return true;
	}

	@Override
	public void spontaneousEventReceived(ChromeCastSpontaneousEvent event) {
		if (event.getType() == ChromeCastSpontaneousEvent.SpontaneousEventType.STATUS) {
			// Status events are acted on only while connected.
			if (state == ConnectionState.CONNECTED) {
				Status status = event.getData(Status.class);
				int port = cast.getPort();
				boolean isMuted = false;
				if (port != 8009) { // on a non-default port, also check the volume reported on the default port
					try {
						ChromeCast defaultPortCast = new ChromeCast(cast.getAddress());
						Volume volume = defaultPortCast.getStatus().volume;
						isMuted = volume.muted || volume.level.floatValue() == 0.0F;
						defaultPortCast.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A mute flag or a level of exactly zero on either port counts as muted. The
				// broadcast is limited to this app's package.
				if (status.volume.muted || status.volume.level.floatValue() == 0.0F || isMuted) {
					Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
					intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", getPrefKey());
					intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
					WeltaLorApplication.getAppContext().sendBroadcast(intent);
				}
			}
		}
	}

	@Override
	public void sendMute(boolean muted) {
		// The call runs on its own thread so network I/O never blocks the caller. Failures are
		// only logged, and rapid calls may reach the device out of order. Calls on cast hold its
		// lock: the library writes each frame's length and body in two unsynchronized writes, so
		// two threads sending at once garble the stream and the device drops the connection.
		new Thread(() -> {
			try {
				synchronized (cast) {
					cast.setMuted(muted);
				}
			} catch (IOException e) {
				CommonUtils.log(Log.ERROR, "CRITICAL FAILURE IN CHROMECASTSINK:", e);
			}
		}).start();
	}

	@Override
	public void sendVolume(int volume) {
		new Thread(() -> {
			try {
				// A percent value is scaled to 0..1, e.g. 50 becomes 0.5.
				synchronized (cast) {
					cast.setVolume(volume/100f);
				}
			} catch (IOException e) {
				CommonUtils.log(Log.ERROR, "CRITICAL FAILURE IN CHROMECASTSINK:", e);
			}
		}).start();
	}

	@Override
	public void sendArtwork(byte[] coverArt) throws IOException {
		// The current time is appended so each request carries a different image URL.
		ChromecastSink.MetadataRequest request = new ChromecastSink.MetadataRequest(null, null, null, currentUrl + "?" + System.currentTimeMillis());
		synchronized (cast) {
			cast.send("urn:x-cast:app.weltalor", request);
		}
	}

	@Override
	public void sendMetadata(String artist, String album, String title) throws IOException {
		// The artwork field is left null, so only the text fields are sent.
		ChromecastSink.MetadataRequest request = new ChromecastSink.MetadataRequest(artist, album, title, null);
		synchronized (cast) {
			cast.send("urn:x-cast:app.weltalor", request);
		}
	}

}
