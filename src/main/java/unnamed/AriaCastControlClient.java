/*
 * Keeps a WebSocket control channel to an AriaCast sink and mirrors the sink's volume support and
 * level into the shared AriaCastSink object. On open it asks for the volume over the sink's
 * control socket. Replies to that query, status updates and volume command results arrive through
 * onMessage, which updates volumeAvailable and the stored level. Closing the socket marks volume
 * as unavailable. A broadcastVolumeChanged notification goes out when the visible state changes.
 */
package unnamed;

import android.util.Log;

import app.weltalor.util.CommonUtils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.json.JSONObject;

public final class AriaCastControlClient extends WebSocketClient {


    /**
     * Sink whose volumeAvailable flag and stored volume every callback reads and writes.
     */
    public final AriaCastSink device;

    public AriaCastControlClient(AriaCastSink sink, URI uri)
    {
        super(uri);
        this.device = sink;
    }

    @Override
    public final void onClose(final int code, final String reason, final boolean remote)
    {
        // Notifies only on a true-to-false transition, so repeated closes or a close after volume
        // was already unavailable broadcast nothing.
        final boolean wasAvailable = this.device.volumeAvailable;
        this.device.volumeAvailable = false;
        if (wasAvailable) {
            AriaCastSink.broadcastVolumeChanged();
        }
    }

    @Override
    public final void onError(final Exception ex)
    {
        CommonUtils.log(Log.DEBUG, "AriaCast control socket unavailable for " + this.device, ex);
    }

    @Override
    public final void onMessage(String message)
    {
        // A malformed payload or a failure in a sink call lands in the catch below, so a bad
        // message is logged and dropped instead of closing the socket.
        try {
            final JSONObject jsonObject = new JSONObject(message);
            // Status messages carry volume_available; anything without it is treated as a command
            // reply.
            if (jsonObject.has("volume_available")) {
                final boolean available = jsonObject.optBoolean("volume_available", false);
                final boolean wasAvailable = device.volumeAvailable;
                final boolean availabilityChanged = wasAvailable != available;
                device.volumeAvailable = available;
                boolean initialVolumeSent = false;
                if (available) {
                    // When sendInitialVolume reports success, the sink's own level wins and the
                    // reported current_volume is not stored.
                    initialVolumeSent = device.sendInitialVolume();
                }
                // Status messages without current_volume read as -1 and skip the level update.
                final int currentVolume = jsonObject.optInt("current_volume", -1);
                if (currentVolume >= 0) {
                    if (!initialVolumeSent) {
                        // Clamps to 0..100, so a reported 150 is stored as 100 and -5 never gets
                        // here.
                        final int level = Math.max(0, Math.min(100, currentVolume));
                        if (device.getVolume() != level) {
                            device.storeVolume(level);
                        }
                        AriaCastSink.broadcastVolumeChanged();
                    } else if (availabilityChanged) {
                        AriaCastSink.broadcastVolumeChanged();
                    }
                } else if (availabilityChanged) {
                    AriaCastSink.broadcastVolumeChanged();
                }
            } else {
                final String command = jsonObject.optString("command", "");
                if ("volume".equalsIgnoreCase(command)|| "volume_set".equalsIgnoreCase(command)) {
                    final int requestedLevel = jsonObject.optInt("level", -1);
                    // A reply with no success field counts as successful, and a missing level
                    // reads as -1 and is ignored.
                    final boolean success = jsonObject.optBoolean("success", true);
                    if (success && requestedLevel >= 0) {
                        boolean initialVolumeSent = true;
                        // A successful volume reply proves support even if no status message said
                        // so, so availability is switched on here first.
                        if (!device.volumeAvailable) {
                            device.volumeAvailable = true;
                            final boolean sent = device.sendInitialVolume();
                            // Broadcasts the new availability now, because the branch below will
                            // also store the level and broadcast again.
                            if (!sent) {
                                AriaCastSink.broadcastVolumeChanged();
                            }
                            initialVolumeSent = sent;
                        } else {
                            initialVolumeSent = device.sendInitialVolume();
                        }
                        if (!initialVolumeSent) {
                            final int level = Math.max(0, Math.min(100, requestedLevel));
                            if (device.getVolume() != level) {
                                device.storeVolume(level);
                            }
                            AriaCastSink.broadcastVolumeChanged();
                        }
                    } else if (!success && device.volumeAvailable) {
                        device.volumeAvailable = false;
                        AriaCastSink.broadcastVolumeChanged();
                    }
                }
            }
            return;
        } catch (Exception ex) {
            CommonUtils.log(Log.WARN, "Ignoring invalid AriaCast control message", ex);
        }
    }

    @Override
    public final void onOpen(final ServerHandshake handshake)
    {
        // Sends through the socket the sink currently holds rather than through this client, and
        // only if that socket is open.
        final WebSocketClient socket = this.device.controlSocket;
        if (socket != null && socket.isOpen()) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "volume");
                jsonObject.put("direction", "get");
                socket.send(jsonObject.toString());
            }
            catch (Exception ex) {
                CommonUtils.log(Log.DEBUG, "Failed to query AriaCast volume support", ex);
            }
        }
    }
}
