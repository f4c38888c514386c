package app.weltalor.dialogs;

import android.view.View;

import unnamed.SinkAdapter;
import unnamed.SinkDevice;
import unnamed.SinksFragment;

/**
 * Row click that hands the sink to the fragment's toggle handler, the same path a successful
 * pairing takes.
 */
public final class SinkConnectClickListener implements View.OnClickListener {
    public final SinkAdapter owner;
    public final SinkDevice sink;

    public SinkConnectClickListener(SinkAdapter sinkAdapter, SinkDevice sink2) {
        this.owner = sinkAdapter;
        this.sink = sink2;
    }

    @Override
    public final void onClick(View view) {
        SinkAdapter sinkAdapter = this.owner;
        SinkDevice sink2 = this.sink;
        SinksFragment sinkListFragment = sinkAdapter.fragment;
        sinkListFragment.onSinkClicked(sink2);
    }
}
