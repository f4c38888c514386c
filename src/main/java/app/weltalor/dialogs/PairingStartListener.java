package app.weltalor.dialogs;

import app.weltalor.sink.base.Sink;

import e.a.a.a.d_2;

import java.util.Objects;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * PIN dialog callback. Pairing runs on a new thread, so this callback does not block while the PIN
 * is sent.
 */
public final class PairingStartListener implements MaterialDialog.InputCallback {
    public final d_2 client;
    public final SinkListFragment fragment;
    public final Sink sink;

    public PairingStartListener(SinkListFragment sinkListFragment, d_2 pairingClient, Sink sink2) {
        this.fragment = sinkListFragment;
        this.client = pairingClient;
        this.sink = sink2;
    }

    @Override
    public final void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
        SinkListFragment sinkListFragment = this.fragment;
        d_2 pairingClient = this.client;
        Sink sink2 = this.sink;
        Objects.requireNonNull(sinkListFragment);
        new Thread(new PairingRunnable(sinkListFragment, pairingClient, charSequence, sink2)).start();
    }
}
