package app.weltalor.dialogs;

import android.content.SharedPreferences;

import app.weltalor.WeltaLorApplication;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Objects;

import unnamed.SinkDevice;
import unnamed.SinksFragment;

/**
 * Stores the password entered for one sink, then retries the toggle for that sink.
 */
public final class DevicePasswordListener implements MaterialDialog.InputCallback {
    public final SinksFragment controller;
    public final SinkDevice sink;

    public DevicePasswordListener(final SinksFragment host, final SinkDevice sink) {
        this.controller = host;
        this.sink = sink;
    }

    @Override
    public final void onInput(final MaterialDialog dialog, final CharSequence password) {
        Objects.requireNonNull(controller);
        final String value = password.toString();
        // Cleared before the retry so the sink is no longer marked password-rejected.
        sink.passwordRejected = false;
        final SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        // One key per sink. For example, id "abc" gives the key "devicePasswordabc".
        final StringBuilder append = new StringBuilder("devicePassword").append(sink.id);
        edit.putString(append.toString(), value);
        // commit() writes synchronously, so the password is persisted before onSinkClicked
        // runs.
        edit.commit();
        controller.onSinkClicked(sink);
    }
}
