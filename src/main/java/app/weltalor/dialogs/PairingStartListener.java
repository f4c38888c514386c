/*
 * Takes the PIN typed into the pairing dialog and runs PairingRunnable for it on a new thread,
 * which keeps the pairing request off the dialog callback's thread.
 */
package app.weltalor.dialogs;

import java.util.Objects;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.PairingClient;
import unnamed.SinkDevice;
import unnamed.SinksFragment;

public final class PairingStartListener implements MaterialDialog.InputCallback {
    public final PairingClient client;
    public final SinksFragment fragment;
    public final SinkDevice sink;

    public PairingStartListener(SinksFragment fragment, PairingClient client, SinkDevice sink) {
        this.fragment = fragment;
        this.client = client;
        this.sink = sink;
    }

    @Override
    public final void onInput(MaterialDialog dialog, CharSequence pin) {
        Objects.requireNonNull(fragment);
        // Each submitted PIN starts its own thread; no thread is reused.
        new Thread(new PairingRunnable(fragment, client, pin, sink)).start();
    }
}
