package unnamed;

import android.content.Intent;

import java.util.TimerTask;

/**
 * Tells the notification and the sink list that volume or mute changed
 * (BROADCAST_ACTION_VOLUME_CHANGED).
 */
public final class VolumeChangeTask extends TimerTask {
    @Override
    public final void run() {
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED");
        BroadcastHelper.send(intent, intent);
    }
}
