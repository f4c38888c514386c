/*
 * Watches touches on a host view and, once a drag leaves the view's bounds plus touch slop, hands
 * the gesture to a popup's list view. In observed mode, a down posts two delayed
 * ForwardingRunnables, an up or cancel removes them, and a move outside the bounds calls
 * tryForward. When forwarding starts, the host view gets a synthetic cancel so it drops its own
 * gesture. After that, each event is translated into list-view coordinates and passed to
 * onForwardedEvent with the tracked pointer id. This continues until the list stops handling
 * events, an up or cancel arrives, or the popup is gone. Subclasses supply the popup and decide in
 * tryForward whether forwarding starts.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class TouchForwardingListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    /**
     * Scratch buffer reused for screen locations, so no array is allocated per forwarded event.
     */
    public final int[] location = new int[2];
    public final View hostView;
    public final int longPressTimeout;
    public final int tapTimeout;
    public final float touchSlop;

    /**
     * Pointer id captured on the last down; reset to -1 when the view detaches.
     */
    public int activePointerId;
    public boolean forwarding;

    public ForwardingRunnable tapRunnable;
    public ForwardingRunnable longPressRunnable;

    public TouchForwardingListener(View hostView) {
        this.hostView = hostView;
        hostView.setLongClickable(true);
        hostView.addOnAttachStateChangeListener(this);

        touchSlop = ViewConfiguration.get(hostView.getContext()).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Midpoint of the tap and long-press timeouts; for example, 100 and 500 ms give 300 ms.
        longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    /**
     * Null runnables are skipped, so this works before any down has posted them.
     */
    public final void cancelPending() {
        if (longPressRunnable != null) {
            hostView.removeCallbacks(longPressRunnable);
        }
        if (tapRunnable != null) {
            hostView.removeCallbacks(tapRunnable);
        }

    }

    public abstract ListPopup getPopup();

    public abstract boolean tryForward();

    /**
     * Returns true whether or not a popup was showing, so in onTouch an unhandled forwarded event
     * ends forwarding unless an override returns false.
     */
    public boolean dismissPopup() {
        final ListPopup kc = getPopup();
        if (kc != null && kc.isShowing()) {
            kc.dismiss();
        }
        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final boolean wasForwarding = forwarding;
        boolean forwarding;

        if (wasForwarding) {
            // When the list does not handle the event, the popup is dismissed and forwarding
            // normally stops.
            forwarding = onTouchForwarded(event) || !dismissPopup();
        } else {
            forwarding = onTouchObserved(event);

            if (forwarding) {
                // Make sure we cancel any ongoing source event stream.
                final long now = SystemClock.uptimeMillis();
                final MotionEvent cancel = MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                hostView.onTouchEvent(cancel);
                cancel.recycle();
            }
        }

        this.forwarding = forwarding;
        // Also returns true for the event that ends forwarding, so the host never receives the
        // tail of a forwarded gesture.
        return forwarding || wasForwarding;
    }

    private boolean onTouchForwarded(MotionEvent event) {
        final View src = hostView;
        final ListPopup kc = getPopup();
        if (kc == null || !kc.isShowing()) {
            return false;
        }

        final ForwardedListView dst = kc.getListView();
        if (dst == null || !dst.isShown()) {
            return false;
        }

        final MotionEvent dstEvent = MotionEvent.obtainNoHistory(event);
        final int[] location = this.location;

        // Convert event to destination-local coordinates.
        src.getLocationOnScreen(location);
        // Adding the host's screen origin and then subtracting the list's converts host-local to
        // list-local. For example, with the host at (100,200) and the list at (80,400), the point
        // (10,10) becomes (30,-190).
        dstEvent.offsetLocation(location[0], location[1]);

        dst.getLocationOnScreen(location);
        dstEvent.offsetLocation(-location[0], -location[1]);

        final boolean handled = dst.onForwardedEvent(dstEvent, activePointerId);
        dstEvent.recycle();

        final int action = event.getActionMasked();
        // Up and cancel close the gesture, so forwarding stops after them even when the list
        // handled them.
        return handled && (action != MotionEvent.ACTION_UP) && (action != MotionEvent.ACTION_CANCEL);
    }

    private boolean onTouchObserved(MotionEvent event) {
        final View src = hostView;

        // A disabled host never starts forwarding.
        if (!src.isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0);

                // Runnables are created lazily and reused across gestures.
                if (tapRunnable == null) {
                    tapRunnable = new ForwardingRunnable(this, 0);
                }

                src.postDelayed(tapRunnable, tapTimeout);

                if (longPressRunnable == null) {
                    longPressRunnable = new ForwardingRunnable(this, 1);
                }

                src.postDelayed(longPressRunnable, longPressTimeout);
            }
            case MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> cancelPending();
            case MotionEvent.ACTION_MOVE -> {
                final int index = event.findPointerIndex(activePointerId);

                // The tracked pointer may already be gone in a multi-touch gesture; then the move
                // is ignored.
                if (index < 0) {
                    break;
                }

                final float x = event.getX(index);
                final float y = event.getY(index);

                final float slop = touchSlop;

                // Bounds are checked in local coordinates and widened by slop on each side. The
                // negated comparisons also count NaN coordinates as outside.
                if (!(x >= -slop) || !(y >= -slop) || !(x < src.getRight() - src.getLeft() + slop) || !(y < src.getBottom() - src.getTop() + slop)) {
                    cancelPending();
                    // Keeps ancestors from intercepting the rest of the gesture once it leaves the
                    // view.
                    src.getParent().requestDisallowInterceptTouchEvent(true);
                    // This result becomes the forwarding flag in onTouch.
                    return tryForward();
                }
            }
            default -> { }
        }

        return false;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // None.
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // Resets to observed mode so a reattached view starts fresh; only the tap runnable is
        // removed here.
        forwarding = false;
        activePointerId = -1;

        if (tapRunnable != null) {
            hostView.removeCallbacks(tapRunnable);
        }
    }
}
