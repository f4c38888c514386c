package app.weltalor.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.Sink;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

/**
 * Confirming blacklists the sink: disconnect, record, remove, refresh the lists, then show a
 * notice.
 */
public final class BlacklistSinkCallback implements d.a.a.g_2.e_2 {
    public final DeviceMenuOnClickListener host;
    public final View anchorView;

    public BlacklistSinkCallback(final DeviceMenuOnClickListener host, final View anchorView) {
        this.host = host;
        this.anchorView = anchorView;
    }

    @Override
    public final void a(final d.a.a.g_2 dialog, final d.a.a.b_2 action) {
        final DeviceMenuOnClickListener host = this.host;
        final View anchorView = this.anchorView;
        Objects.requireNonNull(host);
        // The disconnect is broadcast before removal, while SinkManager still holds the sink with
        // this unique id.
        final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
        intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", host.sink.getUniqueId());
        final Context appContext = WeltaLorApplication.getAppContext();
        appContext.sendBroadcast(intent);
        final Sink sink = host.sink;
        // The blacklist entry is keyed by unique id with the alias as its value, for example id →
        // "Living Room".
        SinkManager.blacklistPrefs.edit().putString(sink.getUniqueId(), sink.getAlias()).apply();
        SinkManager.removeSink(sink);
        final Intent intent2 = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        final Context appContext2 = WeltaLorApplication.getAppContext();
        appContext2.sendBroadcast(intent2);
        final String message = host.fragment.D(R.string.toast_device_blacklisted, host.sink.getAlias());
        // A duration of 0 is Snackbar.LENGTH_LONG.
        final Snackbar snack = Snackbar.make(anchorView, message, 0);
        snack.l();
    }
}
