/*
 * Forwards a click on a sink row to the adapter's fragment as onSinkClicked for that sink, the
 * handler PairingRunnable also calls once pairing succeeds.
 */
package app.weltalor.dialogs;

import android.view.View;

import unnamed.SinkAdapter;
import unnamed.SinkDevice;

public final class SinkConnectClickListener implements View.OnClickListener {
    public final SinkAdapter owner;
    public final SinkDevice sink;

    public SinkConnectClickListener(SinkAdapter owner, SinkDevice sink) {
        this.owner = owner;
        this.sink = sink;
    }

    @Override
    public final void onClick(View view) {
        owner.fragment.onSinkClicked(sink);
    }
}
