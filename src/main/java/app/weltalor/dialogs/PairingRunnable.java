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

    public PairingRunnable(SinksFragment sinkListFragment, PairingClient pairingClient, CharSequence charSequence, SinkDevice sink2) {
        this.fragment = sinkListFragment;
        this.client = pairingClient;
        this.pin = charSequence;
        this.sink = sink2;
    }

    @Override
    public final void run() {
        SinksFragment sinkListFragment = this.fragment;
        PairingClient pairingClient = this.client;
        CharSequence charSequence = this.pin;
        SinkDevice sink2 = this.sink;
        Objects.requireNonNull(sinkListFragment);
        try {
            pairingClient.doPairing(charSequence.toString());
            Objects.requireNonNull(sink2);
            SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
            edit.putBoolean("devicePaired" + sink2.id, true);
            edit.putString("devicePairing" + sink2.id, pairingClient.getCredentials());
            // commit() blocks, so the paired flag is stored before the click handler runs.
            edit.commit();
            sinkListFragment.clearPairingInProgress(sink2.getPrefKey());
            new Handler(Looper.getMainLooper()).post(() -> sinkListFragment.onSinkClicked(sink2));
        } catch (Exception unused) {
            // Pairing failed: ask for the PIN again on the main thread
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(sinkListFragment, sink2.getPrefKey(), sink2, 4));
        }
    }
}
