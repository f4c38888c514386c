/*
 * Carries out a configured plugin action when the host fires it. It checks the intent action and
 * scrubs the extras, validates the bundle with EditActivity.isValidBundle, and turns the stored
 * action code into an app broadcast. Codes 0, 1 and 3 carry the stored sink key, and 3 also
 * carries the volume; codes 2 and 4 carry no sink.
 */
package app.weltalor.plugins.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import unnamed.BroadcastHelper;

public final class FireReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action is logged and ignored.
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING"
                .equals(intent.getAction())) {
            CommonUtils.log(Log.ERROR, "Received unexpected Intent action "
                    + intent.getAction(), null);
            return;
        }

        Bundle toScrub = intent.getExtras();
        if (null != toScrub) {
            try {
                // containsKey forces the extras to unparcel; if that throws, they are cleared so
                // nothing more is read from them.
                toScrub.containsKey(null);
            } catch (final Exception e) {
                toScrub.clear();
            }
        }

        Bundle forwardedBundle = intent
                .getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        if (null != forwardedBundle) {
            try {
                forwardedBundle.containsKey(null);
            } catch (final Exception e) {
                forwardedBundle.clear();
            }
        }

        // A missing or invalid bundle does nothing.
        if (EditActivity.isValidBundle(forwardedBundle)) {
            int action = forwardedBundle
                    .getInt("app.weltalor.extra.TASKER_ACTION");
            String sink = forwardedBundle
                    .getString("app.weltalor.extra.TASKER_DEVICE");
            // getInt gives 0 when the key is absent, and the sink string is null when no device
            // was stored.
            int volume = forwardedBundle
                    .getInt("app.weltalor.extra.TASKER_VOLUME");
            // Codes match EditActivity's spinner positions; any code without a case sends nothing.
            switch (action) {
                // Disconnects with no sink extra, after showing a long toast.
                case 2:
                    Toast.makeText(context, R.string.toast_disconnect_all, Toast.LENGTH_LONG).show();
                    Intent disconnectAll = new Intent(
                            "app.weltalor.BROADCAST_ACTION_DISCONNECT");
                    BroadcastHelper.send(disconnectAll, disconnectAll);
                    break;
                case 1:
                    Intent disconnect = new Intent(
                            "app.weltalor.BROADCAST_ACTION_DISCONNECT");
                    disconnect.putExtra("BROADCAST_ACTION_EXTRA_SINK",
                            sink);
                    BroadcastHelper.send(disconnect, disconnect);
                    break;
                case 0:
                    Intent reconnect = new Intent(
                            "app.weltalor.BROADCAST_ACTION_RECONNECT");
                    reconnect.putExtra("BROADCAST_ACTION_EXTRA_SINK",
                            sink);
                    BroadcastHelper.send(reconnect, reconnect);
                    break;
                case 4:
                    Intent kill = new Intent(
                            "app.weltalor.BROADCAST_ACTION_KILL");
                    BroadcastHelper.send(kill, kill);
                    break;
                case 3:
                    Intent volumeBroadcast = new Intent(
                            "app.weltalor.BROADCAST_ACTION_SET_VOLUME");
                    volumeBroadcast.putExtra("BROADCAST_ACTION_EXTRA_SINK",
                            sink);
                    // Volume is the seek bar progress saved by EditActivity.
                    volumeBroadcast.putExtra("BROADCAST_ACTION_EXTRA_VOLUME", volume);
                    BroadcastHelper.send(volumeBroadcast, volumeBroadcast);
                    break;
            }
        }
    }
}
