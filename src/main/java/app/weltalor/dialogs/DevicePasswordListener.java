package app.weltalor.dialogs;

import android.content.SharedPreferences;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.Sink;

import java.util.Objects;

/**
 * Stores the password entered for one sink, then retries the toggle for that sink.
 */
public final class DevicePasswordListener implements d.a.a.g_2.c_2 {
    public final SinkListFragment controller;
    public final Sink sink;

    public DevicePasswordListener(final SinkListFragment host, final Sink sink) {
        this.controller = host;
        this.sink = sink;
    }

    @Override
    public final void a(final d.a.a.g_2 dialog, final CharSequence charSequence) {
        final SinkListFragment host = this.controller;
        final Sink sink = this.sink;
        Objects.requireNonNull(host);
        final String value = charSequence.toString();
        // Cleared before the retry so the sink is no longer marked reconnect-disabled.
        sink.reconnectDisabled = false;
        final SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        // One key per sink. For example, sinkId "abc" gives the key "devicePasswordabc".
        final StringBuilder append = new StringBuilder("devicePassword").append(sink.sinkId);
        edit.putString(append.toString(), value);
        // commit() writes synchronously, so the password is persisted before handleSinkToggle
        // runs.
        edit.commit();
        host.handleSinkToggle(sink);
    }
}
