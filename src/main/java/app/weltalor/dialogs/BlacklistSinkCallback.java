/*
 * Handles the confirming button of a blacklist dialog for one sink. It broadcasts a disconnect for
 * the sink, stores the sink in the blacklist preferences, removes it from SinkManager, broadcasts
 * that the sink list changed, and shows a snackbar naming the device. The sink comes from the
 * host's payload and the fragment from its source. These must be a SinkDevice and a SinksFragment,
 * or the casts throw ClassCastException.
 */
package app.weltalor.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import unnamed.PopupMenuClickListener;
import unnamed.SinkDevice;
import unnamed.SinksFragment;

public final class BlacklistSinkCallback implements MaterialDialog.SingleButtonCallback {
    /**
     * Menu listener whose payload is the sink to blacklist and whose source is the fragment that
     * supplies the message string.
     */
    public final PopupMenuClickListener host;
    public final View anchorView;

    public BlacklistSinkCallback(final PopupMenuClickListener host, final View anchorView) {
        this.host = host;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction action) {
        Objects.requireNonNull(host);
        // The disconnect is broadcast before removal, while SinkManager still holds the sink with
        // this preference key.
        final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
        intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", ((SinkDevice) host.payload).getPrefKey());
        final Context appContext = WeltaLorApplication.getAppContext();
        appContext.sendBroadcast(intent);
        final SinkDevice sink = (SinkDevice) host.payload;
        // The blacklist entry is keyed by preference key with the alias as its value, for example
        // "AirPlayabc" → "Living Room".
        SinkManager.blacklistPrefs.edit().putString(sink.getPrefKey(), sink.getAlias()).apply();
        // Removal comes after the blacklist write and before the update broadcast, so receivers of
        // that broadcast no longer find the sink in SinkManager.
        SinkManager.removeSink(sink);
        final Intent intent2 = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        final Context appContext2 = WeltaLorApplication.getAppContext();
        appContext2.sendBroadcast(intent2);
        final String message = ((SinksFragment) host.source).getString(R.string.toast_device_blacklisted, sink.getAlias());
        final Snackbar snack = Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG);
        snack.show();
    }
}
