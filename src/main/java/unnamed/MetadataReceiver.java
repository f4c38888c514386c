package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Handler;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.NotificationListenerService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MetadataReceiver extends BroadcastReceiver {
    public static final RequestOptions artworkOptions;

    // Artwork is decoded to at most 1024x1024 as ARGB_8888 with a 10 s load timeout
    static {
        artworkOptions = new RequestOptions()
                .override(1024, 1024)
                .centerInside()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .timeout(10 * 1000)
                .lock();
    }

    public static MetadataCallback callback = null;
    public final Handler mainHandler = new Handler();
    public final ExecutorService artworkExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    public final Object lock = new Object();
    public volatile String lastArtUri = null;
    public volatile String lastKey = null;
    public ArtworkRequest pendingRequest;
    public ArtworkRequest cachedRequest;
    public long requestId;
    public boolean artworkLoading;
    public String lastTitle;
    public byte[] artwork;
    public ServiceConnectionHandler notificationBinding;

    // Joins the fields with NUL separators
    public static String buildKey(String artist, String title, String album) {
        return Objects.toString(artist, "") + '\u0000' + Objects.toString(title, "") + '\u0000' + Objects.toString(album, "");
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public static byte[] loadArtwork(String artUri, String key) throws IOException {
        if (artUri == null || artUri.trim().isEmpty()) {
            throw new IOException("Artwork URI is empty");
        }

        Context context = WeltaLorApplication.getAppContext();
        FutureTarget<Bitmap> future = null;
        try {
            future = Glide.with(context)
                    .asBitmap()
                    .load(artUri)
                    .signature(new ObjectKey(key))
                    .apply(artworkOptions)
                    .submit();
            Bitmap artworkBitmap = future.get();
            if (artworkBitmap == null) {
                throw new IOException("Artwork could not be decoded");
            }

            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                if (!artworkBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                    throw new IOException("Artwork could not be encoded as PNG");
                }
                return output.toByteArray();
            }
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IOException("Artwork loading was interrupted", exception);
        } catch (ExecutionException | RuntimeException exception) {
            throw new IOException("Artwork could not be loaded", exception);
        } finally {
            if (future != null) {
                try {
                    Glide.with(context).clear(future);
                } catch (RuntimeException exception) {
                    CommonUtils.log(Log.WARN, "Failed to release artwork request", exception);
                }
            }
        }
    }

    public final void postMetaUpdate(String artist, String title, String album, byte[] artwork) {
        if (Objects.equals(WeltaLorApplication.getAppContext().getString(R.string.default_streaming_title), title)) {
            return;
        } else if ((title != null && !title.equals(lastTitle)) || (artwork != null && !Arrays.equals(artwork, this.artwork))) {
            lastTitle = title;
            this.artwork = artwork;

            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(new ActionTask(artist, album, title, artwork, 1), 200);
        } else {
            CommonUtils.log(Log.DEBUG, "Meta didn't change!", null);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (AppSettings.getRecordingSource() == 1 || SinkManager.sinks.values().stream().noneMatch(new ConnectPredicate(4))) {
            if (notificationBinding != null) {
                if (callback != null) {
                    try {
                        callback.disconnect();
                    } catch (Exception exception) {

                    }
                }
                WeltaLorApplication.getAppContext().unbindService(notificationBinding);
            }
            notificationBinding = null;
            return;
        }

        if (!"app.weltalor.services.BROADCAST_ACTION_UPDATE_META_DATA".equals(intent.getAction())) {
            CommonUtils.log(Log.DEBUG, "Request rebind of NotificationListenerService!", null);
            android.service.notification.NotificationListenerService.requestRebind(NotificationListenerService.serviceComponent);
            if (notificationBinding == null) {
                notificationBinding = new ServiceConnectionHandler(1);
                Intent bindIntent = new Intent("app.weltalor.services.BROADCAST_ACTION_BIND_NOTIFICATION_LISTENER_SERVICE");
                bindIntent.setComponent(NotificationListenerService.serviceComponent);
                WeltaLorApplication.getAppContext().bindService(bindIntent, notificationBinding, Context.BIND_AUTO_CREATE);
            }

            if (callback != null) {
                try {
                    callback.connect();
                } catch (Exception ignore) {

                }
            }
            return;
        }

        String artist = intent.getExtras().getString(MediaMetadata.METADATA_KEY_ARTIST);
        String title = intent.getExtras().getString(MediaMetadata.METADATA_KEY_TITLE);
        String album = intent.getExtras().getString(MediaMetadata.METADATA_KEY_ALBUM);
        byte[] artworkData = null;
        String artTempFile = intent.getExtras().getString("app.weltalor.metadata.ALBUM_ART_TEMP_FILE");
        if (artTempFile != null) {
            try {
                File cacheDir = WeltaLorApplication.getAppContext().getCacheDir();
                File file = new File(cacheDir, artTempFile);
                if (!isInsideDirectory(cacheDir, file)) {
                    throw new IOException("Artwork file is outside the cache directory");
                }
                byte[] data = new byte[(int) file.length()];
                BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
                try {
                    new DataInputStream(stream).readFully(data);
                } catch (Throwable readError) {
                    try {
                        stream.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }
                    throw readError;
                }
                // Once read, the artwork is kept even if cleaning up fails
                artworkData = data;
                stream.close();
                file.delete();
            } catch (Exception exception) {
                CommonUtils.log(Log.ERROR, "Failed to read artwork due to Exception", exception);
            }
        }

        if (artworkData == null && intent.getExtras().containsKey(MediaMetadata.METADATA_KEY_ALBUM_ART_URI) && SinkManager.sinks.values().stream().anyMatch(new ConnectPredicate(5))) {
            String artUriValue = intent.getExtras().getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
            String key = buildKey(artist, title, album);
            long requestId;
            boolean sameRequest;
            boolean startLoading = false;
            synchronized (lock) {
                requestId = ++this.requestId;
                sameRequest = Objects.equals(lastArtUri, artUriValue) && Objects.equals(lastKey, key);
                if (sameRequest) {
                    pendingRequest = null;
                } else if (cachedRequest != null && Objects.equals(cachedRequest.artUri, artUriValue) && cachedRequest.key.equals(key)) {
                    cachedRequest.requestId = requestId;
                    pendingRequest = null;
                    return;
                } else {
                    pendingRequest = new ArtworkRequest(artist, title, album, artUriValue, key, requestId);
                    if (!artworkLoading) {
                        artworkLoading = true;
                        startLoading = true;
                    }
                }
            }

            if (sameRequest) {
                CommonUtils.log(Log.DEBUG, "Not loading artwork again..", null);
                postMetaUpdate(artist, title, album, null);
            } else if (startLoading) {
                artworkExecutor.execute(new DispatchRunnable(21, this));
            }
        } else {
            String key = buildKey(artist, title, album);
            synchronized (lock) {
                long requestId = ++this.requestId;
                if (artworkData != null) {
                    pendingRequest = null;
                } else if (cachedRequest != null && cachedRequest.key.equals(key)) {
                    cachedRequest.requestId = requestId;
                    pendingRequest = null;
                } else if (pendingRequest != null && pendingRequest.key.equals(key)) {
                    pendingRequest.requestId = requestId;
                } else {
                    pendingRequest = null;
                }
            }

            postMetaUpdate(artist, title, album, artworkData);
        }
    }

}
