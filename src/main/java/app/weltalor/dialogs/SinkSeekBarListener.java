/*
 * Drives a sink's volume from its seek bar. While the thumb is dragged, swipe refresh is off and
 * refreshPending is set, and progress changes are debounced before they reach the sink. On
 * release, refresh is enabled again and a volume-changed broadcast follows shortly after.
 */
package app.weltalor.dialogs;

import android.content.Intent;
import android.os.Handler;

import app.weltalor.WeltaLorApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import unnamed.SinkAdapter;
import unnamed.SinkDevice;

public class SinkSeekBarListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final Handler handler;
    public final SinkAdapter owner;
    public final SinkDevice sink;

    public SinkSeekBarListener(SinkAdapter sinkAdapter, SinkDevice sink) {
        this.owner = sinkAdapter;
        this.sink = sink;
        // A Handler made this way binds to the creating thread's looper, so the listener must be
        // built on a thread that has one.
        this.handler = new Handler();
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        this.owner.fragment.swipeRefreshLayout_listView.setEnabled(true);
        this.owner.fragment.refreshPending = false;
        // A new Timer is made per release; cancelling it inside the task ends its thread after the
        // single broadcast, 200 ms later.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED"));
                timer.cancel();
            }
        }, 200);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int volume, boolean fromUser) {
        // Only the last value within 80 ms is sent to the sink
        this.handler.removeCallbacksAndMessages(null);
        // For example, values 30, 31 and 32 arriving under 80 ms apart reach the sink only as 32.
        // fromUser is not checked, so changes set from code are sent too.
        this.handler.postDelayed(() -> this.sink.adjustVolume(volume), 80);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        this.owner.fragment.swipeRefreshLayout_listView.setEnabled(false);
        this.owner.fragment.refreshPending = true;
    }
}
