package app.weltalor.dialogs;

import android.content.SharedPreferences;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.Sink;

import java.util.Objects;

/**
 * Confirming the microphone dialog records the confirmation once, then continues the sink toggle
 * that raised the dialog.
 */
public final class MicConfirmListener implements d.a.a.g_2.e_2 {
    public final SinkListFragment controller;
    public final Sink sink;

    public MicConfirmListener(final SinkListFragment host, final Sink sink) {
        this.controller = host;
        this.sink = sink;
    }

    @Override
    public final void a(final d.a.a.g_2 dialog, final d.a.a.b_2 action) {
        final SinkListFragment host = this.controller;
        final Sink sink = this.sink;
        Objects.requireNonNull(host);
        // apply() updates the in-memory preferences at once and writes to disk later, so the flag
        // is already visible when handleSinkToggle runs.
        final SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        edit.putBoolean("hasConfirmedMicActive", true);
        edit.apply();
        host.handleSinkToggle(sink);
    }
}
