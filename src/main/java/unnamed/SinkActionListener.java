package unnamed;

import app.weltalor.WeltaLorApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Continues a click on a receiver after a dialog: the password prompt stores the password, the
 * microphone warning stores the confirmation; both then try the receiver again.
 */
public final class SinkActionListener implements MaterialDialog.InputCallback, MaterialDialog.SingleButtonCallback {
    public final SinkDevice sink;
    public final SinksFragment fragment;

    public SinkActionListener(SinkDevice sink, SinksFragment fragment) {
        this.sink = sink;
        this.fragment = fragment;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence password) {
        sink.storePassword(password.toString());
        fragment.onSinkClicked(sink);
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // commit() stores the confirmation before the click is handled again.
        WeltaLorApplication.preferences.edit().putBoolean("hasConfirmedMicActive", true).commit();
        fragment.onSinkClicked(sink);
    }
}
