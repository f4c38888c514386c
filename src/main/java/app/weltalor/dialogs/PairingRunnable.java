package app.weltalor.dialogs;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.Sink;

import e.a.a.a.d_2;

import java.util.Objects;

/**
 * Sends the PIN on a worker thread. On success it marks the sink paired and hands it to the toggle
 * handler.
 */
public final class PairingRunnable implements Runnable {
    public final d_2 client;
    public final SinkListFragment fragment;
    public final CharSequence pin;
    public final Sink sink;

    public PairingRunnable(SinkListFragment sinkListFragment, d_2 pairingClient, CharSequence charSequence, Sink sink2) {
        this.fragment = sinkListFragment;
        this.client = pairingClient;
        this.pin = charSequence;
        this.sink = sink2;
    }

    @Override
    public final void run() {
        SinkListFragment sinkListFragment = this.fragment;
        d_2 pairingClient = this.client;
        CharSequence charSequence = this.pin;
        Sink sink2 = this.sink;
        Objects.requireNonNull(sinkListFragment);
        try {
            pairingClient.c(charSequence.toString());
            Objects.requireNonNull(sink2);
            SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
            edit.putBoolean("devicePaired" + sink2.sinkId, true);
            // commit() blocks, so the paired flag is stored before the toggle handler runs on this
            // thread.
            edit.commit();
            sinkListFragment.handleSinkToggle(sink2);
        } catch (Exception unused) {
            // Pairing failed: ask for the PIN again on the main thread
            new Handler(Looper.getMainLooper()).post(() -> sinkListFragment.startPairing(sink2));
        }
    }
}
