package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;

import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * AirPlay 2 pairing: first run (on its own thread) starts the pair-setup and makes the receiver show
 * a PIN; the second run (on the main thread) asks for that PIN, which ActionTask then pairs with.
 * A failed start shows the pairing error.
 */
public final class AirPlayPairRunnable implements Runnable, MaterialDialog.InputCallback {
    public final SinksFragment fragment;
    public final PairSetupController pairSetup;
    public final AirPlaySink sink;
    public volatile boolean started;

    public AirPlayPairRunnable(SinksFragment fragment, PairSetupController pairSetup, AirPlaySink sink) {
        this.fragment = fragment;
        this.pairSetup = pairSetup;
        this.sink = sink;
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (!started) {
            try {
                pairSetup.startPairing();
                started = true;
                mainHandler.post(this);
            } catch (Exception e) {
                CommonUtils.log(Log.ERROR, "AirPlay 2 pairing could not start", e);
                pairSetup.closeSocket();
                mainHandler.post(new TaskRunnable(fragment, e, sink, 3));
            }
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            pairSetup.closeSocket();
            return;
        }
        MaterialInputDialogBuilder builder = new MaterialInputDialogBuilder(context);
        builder.title = context.getText(R.string.title_pairing_required);
        builder.message = context.getString(R.string.text_pairing_required, sink.getAlias());
        builder.inputType = InputType.TYPE_CLASS_NUMBER;
        // The PIN shown by the receiver has 4 digits.
        builder.setLengthRange(4, 4);
        builder.callback = this;
        builder.cancelListener = dialog -> pairSetup.closeSocket();
        builder.buildDialog();
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence pin) {
        new Thread(new ActionTask(fragment, pairSetup, pin.toString(), sink)).start();
    }
}
