/*
 * Turns a held touch into repeated clicks. A press fires one click at once and schedules repeats
 * on a Handler, first after the initial delay and then every interval, until release or cancel
 * removes them. currentView passes the pressed view to the repeating runnable.
 */
package app.weltalor.util2;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

// Class that keeps emitting clicks on long click.
public class RepeatingClickListener implements View.OnTouchListener {
    /**
     * The no-argument Handler binds to the looper of the thread that builds this listener, so it
     * must be built on a thread that has a looper, such as the UI thread.
     */
    public Handler handler = new Handler();

    public final View.OnClickListener clickListener;
    public final int intervalMs;
    public int delayMs;

    public RepeatingClickListener(int initialDelayMs, int intervalMs, View.OnClickListener clickListener) {
        if (initialDelayMs < 0 || intervalMs < 0) {
            throw new IllegalArgumentException("negative interval");
        }

        this.delayMs = initialDelayMs;
        this.intervalMs = intervalMs;
        this.clickListener = clickListener;
    }

    public View currentView;
    public Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself before clicking, so repeats go on until
            // removeCallbacks stops them.
            handler.postDelayed(this, intervalMs);
            clickListener.onClick(currentView);
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing any pending repeat first stops a new press from running two repeat
                // chains.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, delayMs);
                currentView = view;
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                currentView = null;
                return true;
        }

        // Other actions, such as ACTION_MOVE, are not consumed.
        return false;
    }
}
