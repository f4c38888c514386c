/*
 * Confirms a speaker-group edit for an AllPlay sink. For each chosen player, it broadcasts a
 * disconnect for every connected AllPlay sink whose zone contains that player. It then asks
 * PlayerManager to set the owner sink's zone to the chosen players, logs any error, and dismisses
 * the dialog. The players list is read at click time, so it reflects every add or remove made
 * before the button was pressed.
 */
package app.weltalor.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.Sink;
import app.sink.allplay.AllPlaySink;
import app.weltalor.sinks.SinkManager;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class DeviceMenuDoneListener implements View.OnClickListener {
    public final DeviceMenuOnClickListener owner;
    public final List players;
    public final PlayerManager playerManager;
    public final AlertDialog dialog;

    public DeviceMenuDoneListener(final DeviceMenuOnClickListener owner, final List players, final PlayerManager playerManager, final AlertDialog dialog) {
        this.owner = owner;
        this.players = players;
        this.playerManager = playerManager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        final DeviceMenuOnClickListener owner = this.owner;
        final List players = this.players;
        final PlayerManager playerManager = this.playerManager;
        final AlertDialog dialog = this.dialog;
        Objects.requireNonNull(owner);
        // disconnect every connected AllPlay sink that uses one of the selected players
        for (final Player player : (List<Player>) players) {
            // The sink list is fetched again for each player, so a sink whose zone holds two
            // selected players gets two disconnect broadcasts.
            for (final AllPlaySink value : (ArrayList<AllPlaySink>) (ArrayList) SinkManager.getSinksOfType(AllPlaySink.class)) {
                if (value.state == Sink.State.CONNECTED && value.zone.getPlayers().contains(player)) {
                    final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
                    intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", value.getUniqueId());
                    WeltaLorApplication.getAppContext().sendBroadcast(intent);
                }
            }
        }
        // owner.sink must be an AllPlaySink, or the cast throws. sendBroadcast does not wait for
        // receivers, so the zone edit may run before the disconnects are handled.
        final com.qualcomm.qce.allplay.controllersdk.Error editZone = playerManager.editZone(((AllPlaySink) owner.sink).zone, players);
        if (editZone != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
            // A failure is only logged; the dialog is still dismissed.
            Log.e("DeviceMenuDoneListener", "editZone failed", new Exception("Failed to update players of sink due to error: " + editZone));
        }
        dialog.dismiss();
    }
}
