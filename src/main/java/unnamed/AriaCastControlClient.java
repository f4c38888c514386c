package unnamed;

import android.util.Log;

import app.weltalor.util.CommonUtils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.json.JSONObject;

public final class AriaCastControlClient extends WebSocketClient {


    public final AriaCastSink device;

    public AriaCastControlClient(AriaCastSink ac, URI uri)
    {
        super(uri);
        this.device = ac;
    }

    @Override
    public final void onClose(final int n, final String s, final boolean remote)
    {
        final boolean connected = this.device.connected;
        this.device.connected = false;
        if (connected) {
            AriaCastSink.broadcastVolumeChanged();
        }
    }

    @Override
    public final void onError(final Exception ex)
    {
        CommonUtils.log(Log.DEBUG, "AriaCast control socket unavailable for " + this.device, ex);
    }

    @Override
    public final void onMessage(String optString)
    {
        final AriaCastSink device = this.device;
        try {
            final JSONObject jsonObject = new JSONObject(optString);
            if (jsonObject.has("volume_available")) {
                final boolean optBoolean = jsonObject.optBoolean("volume_available", false);
                final boolean connected = device.connected;
                final boolean b2 = connected != optBoolean;
                device.connected = optBoolean;
                boolean sendInitialVolume = false;
                if (optBoolean) {
                    sendInitialVolume = device.sendInitialVolume();
                }
                final int optInt = jsonObject.optInt("current_volume", -1);
                if (optInt >= 0) {
                    if (!sendInitialVolume) {
                        final int max = Math.max(0, Math.min(100, optInt));
                        if (device.getVolume() != max) {
                            device.storeVolume(max);
                        }
                        AriaCastSink.broadcastVolumeChanged();
                    } else if (b2) {
                        AriaCastSink.broadcastVolumeChanged();
                    }
                } else if (b2) {
                    AriaCastSink.broadcastVolumeChanged();
                }
            } else {
                optString = jsonObject.optString("command", "");
                if ("volume".equalsIgnoreCase(optString)|| "volume_set".equalsIgnoreCase(optString)) {
                    final int optInt2 = jsonObject.optInt("level", -1);
                    final boolean optBoolean2 = jsonObject.optBoolean("success", true);
                    if (optBoolean2 && optInt2 >= 0) {
                        boolean sendInitialVolume2 = true;
                        if (!device.connected) {
                            device.connected = true;
                            final boolean sendInitialVolume3 = device.sendInitialVolume();
                            if (!sendInitialVolume3) {
                                AriaCastSink.broadcastVolumeChanged();
                            }
                            sendInitialVolume2 = sendInitialVolume3;
                        } else {
                            sendInitialVolume2 = device.sendInitialVolume();
                        }
                        if (!sendInitialVolume2) {
                            final int max2 = Math.max(0, Math.min(100, optInt2));
                            if (device.getVolume() != max2) {
                                device.storeVolume(max2);
                            }
                            AriaCastSink.broadcastVolumeChanged();
                        }
                    } else if (!optBoolean2 && device.connected) {
                        device.connected = false;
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
