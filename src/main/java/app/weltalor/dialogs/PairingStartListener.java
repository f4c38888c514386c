package app.weltalor.dialogs;

import java.util.Objects;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.PairingClient;
import unnamed.SinkDevice;
import unnamed.SinksFragment;

/**
 * PIN dialog callback. Pairing runs on a new thread, so this callback does not block while the PIN
 * is sent.
 */
public final class PairingStartListener implements MaterialDialog.InputCallback {
    public final PairingClient client;
    public final SinksFragment fragment;
    public final SinkDevice sink;

    public PairingStartListener(SinksFragment sinkListFragment, PairingClient pairingClient, SinkDevice sink2) {
        this.fragment = sinkListFragment;
        this.client = pairingClient;
        this.sink = sink2;
    }

    @Override
    public final void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
        SinksFragment sinkListFragment = this.fragment;
        PairingClient pairingClient = this.client;
        SinkDevice sink2 = this.sink;
        Objects.requireNonNull(sinkListFragment);
        new Thread(new PairingRunnable(sinkListFragment, pairingClient, charSequence, sink2)).start();
    }
}
