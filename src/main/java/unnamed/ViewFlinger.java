package unnamed;

import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

/**
 * Advances one scroll animation per frame: each run() steps the OverScroller and passes the change
 * since the last frame to the RecyclerView.
 */
public final class ViewFlinger implements Runnable {
    public final RecyclerView recyclerView;
    public Interpolator interpolator = RecyclerView.H0;
    public int lastFlingX;
    public int lastFlingY;
    public boolean eatRunOnAnimationRequest = false;
    public boolean reSchedulePostAnimationCallback = false;
    public OverScroller scroller;

    public ViewFlinger(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scroller = new OverScroller(recyclerView.getContext(), interpolator);
    }

    /**
     * While run() is executing, eatRunOnAnimationRequest is set, so a request only marks a repost,
     * which run() performs once at its end. Otherwise any queued run is removed first, so at most
     * one is pending.
     */
    public final void triggerPostOnAnimation() {
        if (eatRunOnAnimationRequest) {
            reSchedulePostAnimationCallback = true;
        } else {
            recyclerView.removeCallbacks(this);
            WeakHashMap tags = ViewCompat.tags;
            recyclerView.postOnAnimation(this);
        }
    }

    public final void smoothScrollBy(int dx, int dy, int duration, Interpolator interpolator) {
        RecyclerView recyclerView = this.recyclerView;
        // Integer.MIN_VALUE means the duration is derived from the dominant axis. Example: dy=540
        // on a 1080-high view gives (0.5 + 1) * 300 = 450 ms, and the result is capped at 2000 ms.
        if (duration == Integer.MIN_VALUE) {
            int absDx = Math.abs(dx);
            int absDy = Math.abs(dy);
            boolean horizontal = absDx > absDy;
            int delta = horizontal ? absDx : absDy;
            int total = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
            duration = (int) ((delta / (float) total + 1) * 300);
            duration = Math.min(duration, 2000);
        }
        Interpolator scrollInterpolator = (interpolator == null) ? RecyclerView.H0 : interpolator;
        // OverScroller takes its interpolator at construction, so a new scroller is built only
        // when the interpolator changes.
        if (this.interpolator != scrollInterpolator) {
            this.interpolator = scrollInterpolator;
            scroller = new OverScroller(recyclerView.getContext(), scrollInterpolator);
        }
        // The scroll starts at (0, 0), so the last positions are reset to match; run() measures
        // each frame's delta against them.
        lastFlingY = 0;
        lastFlingX = 0;
        // 2 is RecyclerView's SCROLL_STATE_SETTLING.
        recyclerView.setScrollState(2);
        scroller.startScroll(0, 0, dx, dy, duration);
        triggerPostOnAnimation();
    }

    @Override
    public final void run() {
        RecyclerView recyclerView = this.recyclerView;
        int[] iArr = recyclerView.y0;
        // When t is null, the animation is cancelled: the queued run is removed and the scroller
        // aborted.
        if (recyclerView.t == null) {
            recyclerView.removeCallbacks(this);
            scroller.abortAnimation();
            return;
        }
        // These flags are set before any work, so triggerPostOnAnimation calls made during this
        // frame become a single repost at the end.
        reSchedulePostAnimationCallback = false;
        eatRunOnAnimationRequest = true;
        recyclerView.m();
        OverScroller overScroller = scroller;
        if (overScroller.computeScrollOffset()) {
            int finalX = overScroller.getCurrX();
            int finalY = overScroller.getCurrY();
            // Delta since the previous frame, not the absolute offset. Example: currY 120 after 80
            // gives dy = 40.
            int dx = finalX - lastFlingX;
            int dy = finalY - lastFlingY;
            int consumedX = 0;
            int consumedY = 0;
            lastFlingX = finalX;
            lastFlingY = finalY;
            // iArr is shared scratch space, so it is zeroed before each call that writes into it.
            iArr[0] = 0;
            iArr[1] = 0;
            if (recyclerView.r(dx, dy, 1, iArr, null)) {
                dx -= iArr[0];
                dy -= iArr[1];
            }
            // 2 is View.OVER_SCROLL_NEVER; edge effects are skipped in that mode.
            if (recyclerView.getOverScrollMode() != 2) {
                recyclerView.l(dx, dy);
            }
            if (recyclerView.s != null) {
                iArr[0] = 0;
                iArr[1] = 0;
                recyclerView.Y(dx, dy, iArr);
                consumedX = iArr[0];
                consumedY = iArr[1];
                dx -= consumedX;
                dy -= consumedY;
                vk0 glow = recyclerView.t.e;
                if (glow != null && !glow.d && glow.e) {
                    int count = recyclerView.m0.b();
                    if (count == 0) {
                        glow.i();
                    } else if (glow.a >= count) {
                        glow.a = count - 1;
                        glow.g(consumedX, consumedY);
                    } else {
                        glow.g(consumedX, consumedY);
                    }
                }
            }
            if (!recyclerView.v.isEmpty()) {
                recyclerView.invalidate();
            }
            iArr[0] = 0;
            iArr[1] = 0;
            recyclerView.s(consumedX, consumedY, dx, dy, null, 1, iArr);
            int remDx = dx - iArr[0];
            int remDy = dy - iArr[1];
            if (consumedX != 0 || consumedY != 0) {
                recyclerView.t(consumedX, consumedY);
            }
            if (!RecyclerView.d(recyclerView)) {
                recyclerView.invalidate();
            }
            // Keep going only while the scroller runs and some axis that has not reached its end
            // had its whole delta consumed. Any leftover delta means that axis hit an edge.
            boolean stopHorizontal = overScroller.getCurrX() == overScroller.getFinalX();
            boolean stopVertical = overScroller.getCurrY() == overScroller.getFinalY();
            boolean keepScrolling = !overScroller.isFinished()
                    && (!stopHorizontal && remDx == 0 || !stopVertical && remDy == 0);
            vk0 glow = recyclerView.t.e;
            if (glow != null && glow.d) {
                keepScrolling = true;
            }
            if (keepScrolling) {
                triggerPostOnAnimation();
                GapWorker gapWorker = recyclerView.k0;
                if (gapWorker != null) {
                    gapWorker.recordScroll(recyclerView, consumedX, consumedY);
                }
            } else {
                // At the stop, the sign of the leftover delta picks the edge and the current speed
                // its strength. Example: remDy < 0 gives velY = -velocity, and O absorbs the
                // positive value.
                if (recyclerView.getOverScrollMode() != 2) {
                    int velocity = (int) overScroller.getCurrVelocity();
                    int velX = 0;
                    if (remDx < 0) {
                        velX = -velocity;
                    } else if (remDx > 0) {
                        velX = velocity;
                    }
                    int velY = 0;
                    if (remDy < 0) {
                        velY = -velocity;
                    } else if (remDy > 0) {
                        velY = velocity;
                    }
                    // An edge absorbs only once its previous effect has finished, so a running
                    // glow is not restarted.
                    if (velX < 0) {
                        recyclerView.v();
                        if (recyclerView.N.isFinished()) {
                            recyclerView.N.onAbsorb(-velX);
                        }
                    } else if (velX > 0) {
                        recyclerView.w();
                        if (recyclerView.P.isFinished()) {
                            recyclerView.P.onAbsorb(velX);
                        }
                    }
                    if (velY < 0) {
                        recyclerView.x();
                        if (recyclerView.O.isFinished()) {
                            recyclerView.O.onAbsorb(-velY);
                        }
                    } else if (velY > 0) {
                        recyclerView.u();
                        if (recyclerView.Q.isFinished()) {
                            recyclerView.Q.onAbsorb(velY);
                        }
                    }
                    if (velX != 0 || velY != 0) {
                        WeakHashMap tags = ViewCompat.tags;
                        recyclerView.postInvalidateOnAnimation();
                    }
                }
                k70 helper = recyclerView.l0;
                int[] range = helper.c;
                if (range != null) {
                    Arrays.fill(range, -1);
                }
                helper.d = 0;
            }
        }
        vk0 glow = recyclerView.t.e;
        if (glow != null && glow.d) {
            glow.g(0, 0);
        }
        eatRunOnAnimationRequest = false;
        // A repost requested during this frame happens here. Otherwise the scroll ends and the
        // state returns to 0, SCROLL_STATE_IDLE.
        if (reSchedulePostAnimationCallback) {
            recyclerView.removeCallbacks(this);
            WeakHashMap tags = ViewCompat.tags;
            recyclerView.postOnAnimation(this);
        } else {
            recyclerView.setScrollState(0);
            recyclerView.d0(1);
        }
    }
}
