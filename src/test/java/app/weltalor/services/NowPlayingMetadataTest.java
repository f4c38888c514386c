package app.weltalor.services;

import static app.weltalor.sink.file.FileStorageSinkTest.await;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadata;
import android.net.Uri;

import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.sink.file.FileStorageSinkTest;
import app.weltalor.sinks.SinkManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import unnamed.ConnectionState;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingMetadataTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A file-storage sink that shows artwork and keeps what it is told is playing. */
    public static class NowPlayingSink extends FileStorageSink {
        public volatile List<String> nowPlaying;
        public volatile byte[] artwork;

        public NowPlayingSink() {
            artworkSupported = true;
        }

        @Override
        public void sendArtwork(byte[] image) {
            artwork = image;
        }

        @Override
        public void sendMetadata(String artist, String album, String title) {
            nowPlaying = Arrays.asList(artist, album, title);
        }
    }

    @Test
    public void trackOfAMediaSessionReachesTheConnectedSinkAsArtistAlbumTitle() throws Exception {
        NotificationListenerService listener = FileStorageSinkTest.notificationListener();
        FileStorageSinkTest.fileStorageSinkIn(temp.newFolder());
        NowPlayingSink sink = (NowPlayingSink) SinkManager.addOrUpdateSink(new NowPlayingSink());
        SinkManager.connectSink(sink);
        await(() -> sink.state == ConnectionState.CONNECTED && sink.nowPlaying != null && sink.artwork != null);
        Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        File coverFile = temp.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(coverFile)) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        listener.controllerCallback.onMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Artist")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "The Album")
                .putString(MediaMetadata.METADATA_KEY_TITLE, "The Title")
                .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, Uri.fromFile(coverFile).toString()).build());
        await(() -> sink.nowPlaying.contains("The Title") && sink.artwork == SinkManager.artworkBytes);
        assertEquals(Arrays.asList("The Artist", "The Album", "The Title"),
                Arrays.asList(SinkManager.artistName, SinkManager.albumTitle, SinkManager.trackTitle));
        assertEquals(Arrays.asList("The Artist", "The Album", "The Title"), sink.nowPlaying);
        Bitmap sent = BitmapFactory.decodeByteArray(sink.artwork, 0, sink.artwork.length);
        assertEquals(Color.RED, sent.getPixel(4, 4));
        SinkManager.disconnectSink(sink, true);
        await(() -> sink.state == ConnectionState.DISCONNECTED);
    }
}
