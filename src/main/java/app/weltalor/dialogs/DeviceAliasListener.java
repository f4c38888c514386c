/*
 * Stores the text typed into the alias dialog as the name of the menu's sink, then broadcasts that
 * the sink list changed so views can redraw it.
 */
package app.weltalor.dialogs;

import android.content.Intent;
import android.content.SharedPreferences;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.Sink;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Objects;

public final class DeviceAliasListener implements MaterialDialog.InputCallback {
    public final DeviceMenuOnClickListener fragment;

    public DeviceAliasListener(DeviceMenuOnClickListener deviceMenuOnClickListener) {
        this.fragment = deviceMenuOnClickListener;
    }

    @Override
    public final void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
        Sink sink = this.fragment.sink;
        String alias = charSequence.toString();
        Objects.requireNonNull(sink);
        SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        // The sink id is appended to the prefix, giving one entry per sink. Empty input is stored
        // as an empty string, not removed.
        edit.putString("deviceAlias" + sink.sinkId, alias);
        // apply() updates the in-memory preferences at once, so receivers of the broadcast below
        // already read the new alias.
        edit.apply();
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }
}
