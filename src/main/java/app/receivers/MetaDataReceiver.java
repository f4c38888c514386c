/*
 * Receives metadata broadcasts and forwards the track's artist, title, album and album art, and
 * manages a binding to the notification listener service. Metadata and binding are handled only
 * while the recording source is not 1 and SinkManager reports active; otherwise the receiver asks
 * the listener to disconnect and unbinds. Album art comes from a temporary cache file, from a
 * background AlbumArtLoader when only a URI is given, or is left out. Every update then passes
 * through _updateMetadata, which drops unchanged data and debounces the rest on _handler.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.NotificationListenerService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;
import app.weltalor.notifications.INotificationListener;
import app.weltalor.storage.AppSettings;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public class MetaDataReceiver extends BroadcastReceiver {
    public final Handler _handler = new Handler();
    /**
     * Static, so every receiver instance sees the same listener that the connection callback
     * stores.
     */
    public static INotificationListener _listenerService;
    public ServiceConnection _connection;
    public String _lastTitle;
    public byte[] _lastArt;
    public String _lastSource = null;

    /**
     * Debounces metadata: only the newest of several calls arriving within 200 ms is posted as a
     * DelayedMetaDataUpdate.
     */
    public final void _updateMetadata(final String artist, final String song, final String album, final byte[] art) {
        // Ignore the placeholder title shown while streaming
        if (Objects.equals(WeltaLorApplication.getAppContext().getString(R.string.default_streaming_title), song)) {
            return;
        }

        // Only update if the title or the album art has changed
        if (null != song && !song.equals(_lastTitle) || null != art && !Arrays.equals(art, _lastArt)) {
            // This stores the title even when it is null, provided the art changed.
            _lastTitle = song;
            _lastArt = art;

            // Remove any and all pending updates
            _handler.removeCallbacksAndMessages(null);

            // Post the update with a short delay
            _handler.postDelayed(new DelayedMetaDataUpdate(artist, album, song, art), 200);
        }
    }

    public void onReceive(final Context ctx, final Intent intent) {
        int recordingSource = AppSettings.getRecordingSource();
        if (recordingSource != 1 && SinkManager.isActive()) {
            if ("app.weltalor.services.BROADCAST_ACTION_UPDATE_META_DATA".equals(intent.getAction())) {
                String artist = intent.getExtras().getString("android.media.metadata.ARTIST");
                String song = intent.getExtras().getString("android.media.metadata.TITLE");
                String album = intent.getExtras().getString("android.media.metadata.ALBUM");
                byte[] buf = null;

                // Album art may be handed over in a temporary file in the cache directory
                String art = intent.getExtras().getString("app.weltalor.metadata.ALBUM_ART_TEMP_FILE");
                if (null != art) {
                    try {
                        BufferedInputStream in;
                        File cacheDir = WeltaLorApplication.getAppContext().getCacheDir();
                        File file = new File(cacheDir, art);
                        // This compares canonical paths, so a name that resolves outside the cache
                        // directory, for example through "..", is rejected. The outer catch
                        // swallows the exception and buf stays null.
                        if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Album art file is outside the cache directory");
                        }
                        // The buffer is sized from the file length, so readFully must fill exactly
                        // that many bytes or fail with EOFException.
                        byte[] data = new byte[(int) file.length()];
                        final DataInputStream inputStream = new DataInputStream(in = new BufferedInputStream(new FileInputStream(file)));
                        try {
                            inputStream.readFully(data);
                        } catch (Throwable readError) {
                            // On a read failure the buffered stream is closed and any close error
                            // is attached as suppressed before the original error is rethrown. The
                            // outer catch then discards it, leaving buf null and the temporary
                            // file in place.
                            try {
                                throw readError;
                            } catch (Throwable rethrown) {
                                try {
                                    in.close();
                                } catch (Throwable closeError) {
                                    readError.addSuppressed(closeError);
                                }

                                throw rethrown;
                            }
                        }

                        // The file is deleted only after a full read, and a failure while closing
                        // or deleting does not stop the data being used.
                        try {
                            in.close();
                            file.delete();
                        } catch (Exception ignore) {
                        }
                        buf = data;
                    } catch (Exception ignore) {
                    }
                }

                // Album art that is only available by URI is loaded on a separate thread
                if (null == buf && intent.getExtras().containsKey("android.media.metadata.ALBUM_ART_URI")) {
                    if (SinkManager.isAlbumArtEnabled()) {
                        // The loader gets this receiver and the intent and runs off the broadcast
                        // thread.
                        new Thread(new AlbumArtLoader(this, intent, artist, song, album)).start();
                    } else {
                        _updateMetadata(artist, song, album, null);
                    }
                } else {
                    _updateMetadata(artist, song, album, buf);
                }
            } else {
                // Tell the system we want to reconnect to the service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    android.service.notification.NotificationListenerService.requestRebind(NotificationListenerService.listenerComponent);
                }

                // If we haven't connected yet, start the process
                if (null == _connection) {
                    // Connect to the notification listener
                    _connection = new ServiceConnection() {
                        public void onServiceConnected(ComponentName className, IBinder service) {
                            INotificationListener listener;
                            if (null == service) {
                                listener = null;
                            } else {
                                // A binder from this process yields the local object; otherwise
                                // calls go through the generated AIDL proxy.
                                IInterface local = service.queryLocalInterface("app.weltalor.services.INotificationListenerService");
                                if (local instanceof INotificationListener) {
                                    listener = (INotificationListener) local;
                                } else {
                                    listener = new INotificationListener.Stub.Proxy(service);
                                }
                            }
                            _listenerService = listener;
                            try {
                                // This first reconnect request covers the initial bind. At that
                                // point _listenerService is still null when the code below runs,
                                // because the callback arrives later.
                                listener.requestReconnect();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        public void onServiceDisconnected(ComponentName className) {
                            _listenerService = null;
                        }
                    };

                    Intent it = new Intent("app.weltalor.services.BROADCAST_ACTION_BIND_NOTIFICATION_LISTENER_SERVICE");
                    it.setComponent(NotificationListenerService.listenerComponent);
                    WeltaLorApplication.getAppContext().bindService(it, _connection, Context.BIND_AUTO_CREATE);
                }
                // Ask the listener service to reconnect
                if (null != _listenerService) {
                    try {
                        _listenerService.requestReconnect();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            // The listener is asked to disconnect before unbinding; a failure there does not
            // prevent the unbind.
            if (null != _connection) {
                if (null != _listenerService) {
                    try {
                        _listenerService.requestDisconnect();
                    } catch (Exception ignore) {
                    }
                }
                WeltaLorApplication.getAppContext().unbindService(_connection);
            }
            _connection = null;
        }
    }
}
