package unnamed;

import android.os.Handler;
import android.os.Looper;

import app.weltalor.WeltaLorApplication;
import app.weltalor.util.CommonUtils;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The PIN of a legacy AirPlay pairing: pairs on a thread of its own; success marks the receiver paired
 * and connects it, failure asks for the PIN again.
 */
public final class PairingPositiveListener implements MaterialDialog.InputCallback {
    public final SinksFragment fragment;
    public final PairingClient client;
    public final SinkDevice sink;
    public final String sinkId;

    public PairingPositiveListener(SinksFragment fragment, PairingClient client, SinkDevice sink, String sinkId) {
        this.fragment = fragment;
        this.client = client;
        this.sink = sink;
        this.sinkId = sinkId;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence pin) {
        new Thread(() -> {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            try {
                client.doPairing(pin.toString());
                // commit() stores the flag before the receiver is tried again.
                WeltaLorApplication.preferences.edit().putBoolean("devicePaired" + sink.id, true).commit();
                fragment.clearPairingInProgress(sinkId);
                mainHandler.post(() -> fragment.onSinkClicked(sink));
            } catch (Exception e) {
                CommonUtils.log(5, "Pairing with " + sink + " failed", e);
                mainHandler.post(new TaskRunnable(fragment, sinkId, sink, 4));
            }
        }).start();
    }
}
