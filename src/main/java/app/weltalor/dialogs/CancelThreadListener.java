/*
 * When a dialog is cancelled, this starts a new thread running TimerResetTask for the sink given
 * at construction, so that work stays off the thread delivering the cancel callback.
 */
package app.weltalor.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import app.weltalor.sink.base.Sink;
import app.weltalor.sink.base.TimerResetTask;
import app.weltalor.sinks.SinkManager;

public final class CancelThreadListener implements DialogInterface.OnCancelListener {
    public final Sink sink;

    public CancelThreadListener(final Sink sink) {
        this.sink = sink;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        final Sink sink = this.sink;
        final int defaultValue = SinkListFragment.DEFAULT_VALUE;
        final Intent intent = SinkManager.queryIntent;
        // Each cancel starts its own fresh Thread.
        new Thread(new TimerResetTask(sink)).start();
    }
}
