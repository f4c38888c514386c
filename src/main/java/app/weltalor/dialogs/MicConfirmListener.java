package app.weltalor.dialogs;

import android.content.SharedPreferences;

import app.weltalor.WeltaLorApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Objects;

import unnamed.SinkDevice;
import unnamed.SinksFragment;

/**
 * Confirming the microphone dialog records the confirmation once, then continues the sink toggle
 * that raised the dialog.
 */
public final class MicConfirmListener implements MaterialDialog.SingleButtonCallback {
    public final SinksFragment controller;
    public final SinkDevice sink;

    public MicConfirmListener(final SinksFragment host, final SinkDevice sink) {
        this.controller = host;
        this.sink = sink;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction action) {
        Objects.requireNonNull(controller);
        // apply() updates the in-memory preferences at once and writes to disk later, so the flag
        // is already visible when onSinkClicked runs.
        final SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        edit.putBoolean("hasConfirmedMicActive", true);
        edit.apply();
        controller.onSinkClicked(sink);
    }
}
