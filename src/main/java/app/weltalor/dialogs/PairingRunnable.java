package app.weltalor.dialogs;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.weltalor.WeltaLorApplication;
import java.util.Objects;

import unnamed.PairingClient;
import unnamed.SinkDevice;
import unnamed.SinksFragment;
import unnamed.TaskRunnable;

/**
 * Sends the PIN on a worker thread. On success it marks the sink paired, keeps the client's
 * credentials beside that mark and hands the sink to the click handler on the main thread.
 */
public final class PairingRunnable implements Runnable {
    public final PairingClient client;
    public final SinksFragment fragment;
    public final CharSequence pin;
    public final SinkDevice sink;

    public PairingRunnable(SinksFragment fragment, PairingClient client, CharSequence pin, SinkDevice sink) {
        this.fragment = fragment;
        this.client = client;
        this.pin = pin;
        this.sink = sink;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(fragment);
        try {
            client.doPairing(pin.toString());
            Objects.requireNonNull(sink);
            SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
            edit.putBoolean("devicePaired" + sink.id, true);
            edit.putString("devicePairing" + sink.id, client.getCredentials());
            // commit() blocks, so the paired flag is stored before the click handler runs.
            edit.commit();
            fragment.clearPairingInProgress(sink.getPrefKey());
            new Handler(Looper.getMainLooper()).post(() -> fragment.onSinkClicked(sink));
        } catch (Exception unused) {
            // Pairing failed: ask for the PIN again on the main thread
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(fragment, sink.getPrefKey(), sink, 4));
        }
    }
}
