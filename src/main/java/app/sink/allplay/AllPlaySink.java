/*
 * Wraps an AllPlay zone as a stream sink: startPlayback loads one media item into the zone's
 * playlist, stopPlayback stops the zone, and volume is converted between 0-100 levels and the
 * zone's own range. The zone's maximum volume and whether it allows volume changes are read from
 * the zone once and cached in fields. setZone clears both caches so they are reread from the new
 * zone, and it announces the change with a sinks-updated broadcast. Failures in the playback calls
 * are reported through fail.
 */
package app.sink.allplay;

import android.content.Intent;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.StreamSink;
import app.weltalor.sink.base.Transport;

import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.Zone;

public class AllPlaySink extends StreamSink {
	public static final String SINK_PREFIX = "AllPlay";
	public Zone zone;
	/**
	 * -1 means the zone's maximum has not been read yet.
	 */
	public int maxVolume = -1;
	public Boolean volumeEnabled = null;

	public AllPlaySink(String sinkId) {
		super(sinkId);
	}

	public AllPlaySink(String sinkId, Zone zone) {
		super(sinkId);
		setZone(zone);
	}

	@Override
	public Class<? extends Transport> getManagerClass() {
		return AllPlaySinkFactory.class;
	}

	@Override
	public String getTypeName() {
		return SINK_PREFIX;
	}

	@Override
	public boolean canMute() {
		return canSetLevel();
	}

	@Override
	public boolean canSetLevel() {
		// Cached on the first call, so a zone must be set before this runs.
		if(volumeEnabled == null) {
			volumeEnabled = zone.isVolumeEnabled();			
		}
		return volumeEnabled;
	}

	@Override
	public float getBufferSeconds() {
		return 0f;
	}

	@Override
	public StreamFormat getFormat() {
		// Preference 0 selects MP3, and any other value, including the default 1, selects WAV.
		return WeltaLorApplication.preferences.getInt("allplay_audio_format", 1) == 0 ? StreamFormat.MP3 : StreamFormat.WAV;
	}

	@Override
	public boolean startPlayback(String uri, String coverArt, String title, String album, StreamFormat format) {
		MediaItem item = new MediaItem(title, uri);
		item.setThumbnailUrl(coverArt);
		item.setArtist(album);
		item.setAlbum(album);
		Playlist playlist = zone.getPlaylist();
		
		if (playlist != null) {
			// The playlist is cleared and the item is inserted at index 0, so the zone then holds
			// only this track.
			playlist.clear();
			Error error = playlist.addMediaItem(0, item, true, null);
			
			if (error == Error.NONE) {
				toString();
				return true;
			} else {
				fail(new Exception("Failed to add item on playlist due to error: " + error.toString()));
				return false;
			}
		
		} else {
			fail(new Exception("Failed to set playback-address due to playlist=null"));
			return false;
		}
	}

	@Override
	public void stopPlayback() {
		Error error = zone.stop();
        if(error != Error.NONE){
        	fail(new Exception("Failed to send STOP-command due to error: " + error.toString()));
        } else {
        	toString();
        }
	}

	public void setZone(Zone zone) {
		this.zone = zone;	
		// Line breaks in the zone name become separators, e.g. "Kitchen\nPatio" becomes "Kitchen +
		// Patio".
		sinkName = zone.getDisplayName().replaceAll("\\n", " + ");
		maxVolume = -1;
		volumeEnabled = null;
		Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
		WeltaLorApplication.getAppContext().sendBroadcast(intent);
	}

	@Override
	public void setMuteOutput(boolean mute) {
		// Unmuting restores the saved level, because muting does not overwrite that level.
		int level = mute ? 0 : getSavedLevel();
		setOutputLevel(level);
	}

	@Override
	public void setOutputLevel(int level) {
        if(maxVolume == -1) {
        	maxVolume = zone.getMaxVolume();
        }
        // Truncates the result, e.g. level 50 with maxVolume 45 gives 22.
        int volume = (int) (level / 100.0 * maxVolume);
        new StringBuilder("Volume-range: 0 - ").append(maxVolume).append(". Setting volume to: ").append(volume);
        zone.setVolume(volume);
	}

	public void updateVolumeLevel() {
        if(maxVolume == -1) {
        	maxVolume = zone.getMaxVolume();
        }
		int volume = zone.getVolume();
		// This is the inverse of setOutputLevel, e.g. volume 15 of 40 gives 37. The level is saved
		// and a volume-changed broadcast is sent only when it differs from the saved one.
		int level = (int) ( 100 * ((double)volume  / maxVolume));
		if(getSavedLevel() != level) {
			saveLevel(level);
        	WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED"));
		}
	}
}
