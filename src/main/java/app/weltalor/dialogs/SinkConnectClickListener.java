package app.weltalor.dialogs;

import android.view.View;

import app.weltalor.sink.base.Sink;

/**
 * Row click that hands the sink to the fragment's toggle handler, the same path a successful
 * pairing takes.
 */
public final class SinkConnectClickListener implements View.OnClickListener {
    public final SinkListFragment.SinkAdapter owner;
    public final Sink sink;

    public SinkConnectClickListener(SinkListFragment.SinkAdapter sinkAdapter, Sink sink2) {
        this.owner = sinkAdapter;
        this.sink = sink2;
    }

    @Override
    public final void onClick(View view) {
        SinkListFragment.SinkAdapter sinkAdapter = this.owner;
        Sink sink2 = this.sink;
        SinkListFragment sinkListFragment = sinkAdapter.fragment;
        sinkListFragment.handleSinkToggle(sink2);
    }
}
