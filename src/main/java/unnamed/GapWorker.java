/*
 * Prefetches items for the registered RecyclerViews between frames. add() stores a view's scroll
 * delta in that view's PrefetchPositionRegistry, and it posts this runnable at most once until
 * run() clears postedTimeNanos. run() takes the latest drawing time of the visible views and
 * derives a deadline from it. prefetchForFrame then turns each candidate position into a reusable
 * PrefetchTask, sorts the tasks and flushes each one through prefetchPosition. When a prefetched
 * holder owns a nested RecyclerView, flushTaskWithDeadline repeats the prefetch inside it. The
 * tasks list is shared across passes, and each flushed task is reset to a null view, which the
 * flush loop treats as the end of the work.
 */
package unnamed;

import android.os.Trace;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Prefetches items of the registered RecyclerViews ahead of the next frame, so that they
 * are ready to bind when the views draw again.
 */
public final class GapWorker implements Runnable {

    // Time the worker was last posted, or 0 when it is not pending.
    public long postedTimeNanos;
    // Added to the latest drawing time to get the prefetch deadline.
    public long frameIntervalNanos;

    // RecyclerViews registered for prefetching.
    public ArrayList<RecyclerView> views;
    // Reused prefetch tasks. This is a field rather than a method-local temp to avoid
    // repeated allocations during each pass.
    public ArrayList<PrefetchTask> tasks;

    public static final ThreadLocal nanoLocal = new ThreadLocal<>();

    /**
     * The sort order applied to the task list before any task is flushed.
     */
    public static final SwitchComparator comparator = new SwitchComparator(3);

    public final void add(RecyclerView recyclerView, int prefetchDx, int prefetchDy) {
        // The postedTimeNanos check keeps repeated add() calls within one frame from posting the
        // runnable again. The deltas below are still updated on every call.
        if (recyclerView.y && postedTimeNanos == 0) {
            // Record the actual timestamp in ns, and post (at least) one frame later
            postedTimeNanos = recyclerView.getNanoTime();
            recyclerView.post(this);
        }

        PrefetchPositionRegistry prefetchInfo = recyclerView.l0;
        prefetchInfo.prefetchDx = prefetchDx;
        prefetchInfo.prefetchDy = prefetchDy;
    }

    /**
     * Fills the shared tasks list from every visible registered view. prefetchArray holds pairs in
     * the form position then distance. startIndex walks the list, so the tasks from earlier passes
     * are overwritten in place, and new ones are appended only once the list runs out.
     */
    private void collectPrefetchPositionsFromViews() {
        int startIndex = 0;

        {
            int totalVisibleViewCount = 0;
            for (int i = 0; i < views.size(); i++) {
                RecyclerView nestedView = views.get(i);
                boolean nestedViewVisible = nestedView.getWindowVisibility() == View.VISIBLE;
                if (nestedViewVisible) {
                    PrefetchPositionRegistry prefetchInfo = nestedView.l0;
                    prefetchInfo.collectPositions(nestedView, false);
                    totalVisibleViewCount += prefetchInfo.count;
                }
            }
            // Reserving room for every visible position up front keeps the second pass from
            // growing the list step by step.
            tasks.ensureCapacity(totalVisibleViewCount);
        }

        for (int i = 0; i < views.size(); i++) {
            RecyclerView nestedView = views.get(i);
            // This is the same visibility filter as the first pass, so the number of tasks filled
            // matches the capacity just reserved.
            if (nestedView.getWindowVisibility() != View.VISIBLE) {
                continue;
            }

            PrefetchPositionRegistry prefetchInfo = nestedView.l0;
            int viewAbsDistance = Math.abs(prefetchInfo.prefetchDx) + Math.abs(prefetchInfo.prefetchDy);
            // The loop steps by 2 over count*2 entries: an even index is an adapter position and
            // the next odd index is its distance.
            for (int positionIndex = 0; positionIndex < prefetchInfo.count * 2; positionIndex += 2) {
                PrefetchTask task;
                if (startIndex >= tasks.size()) {
                    task = new PrefetchTask();
                    tasks.add(task);
                } else {
                    task = tasks.get(startIndex);
                }
                final int pos = prefetchInfo.prefetchArray[positionIndex + 1];
                // For example, dx=-30 and dy=50 give a velocity of 80. An item at distance 60 is
                // immediate, and one at distance 120 is not.
                task.immediate = pos <= viewAbsDistance;
                task.viewVelocity = viewAbsDistance;
                task.distanceToItem = pos;
                task.view = nestedView;
                task.position = prefetchInfo.prefetchArray[positionIndex];

                startIndex++;
            }
        }

        // Sort the tasks by the given comparator
        Collections.sort(tasks, comparator);
    }

    /**
     * Returns null without fetching when an attached child already shows this position with a
     * valid holder. Otherwise it asks the recycler for a holder within the deadline. A bound,
     * valid holder goes back through recycleView, and any other holder goes to the pool. The
     * holder is returned so the caller can look for a nested RecyclerView.
     */
    public static RecyclerItemHolder prefetchPosition(
            RecyclerView view, int position, long deadlineNs) {
        {
            int attachedCount = view.l.O();
            for (int i = 0; i < attachedCount; i++) {
                RecyclerItemHolder holder = RecyclerView.I(view.l.N(i));
                if (holder.position == position && !holder.isInvalid()) {
                    return null;
                }
            }
        }

        ViewRecycler recycler = view.i;
        RecyclerItemHolder holder = null;
        try {
            view.P();
            holder = recycler.holderForPosition(position, deadlineNs);
            if (holder != null) {
                if (holder.isBound() && !holder.isInvalid()) {
                    recycler.recycleView(holder.itemView);
                } else {
                    recycler.addToPool(holder, false);
                }
            }
        } finally {
            // This runs in finally so that it is paired with the P() call above even when the
            // holder lookup throws.
            view.Q(false);
        }
        return holder;
    }

    /**
     * Prefetches one task and, if its holder is bound, valid and owns a nested RecyclerView, also
     * prefetches that view's own positions. The task is cleared at the end whatever happened.
     */
    private void flushTaskWithDeadline(PrefetchTask task, long deadlineNs) {
        long taskDeadlineNs =
                task.immediate ? Long.MAX_VALUE : deadlineNs;
        RecyclerItemHolder holder =
                prefetchPosition(task.view, task.position, taskDeadlineNs);
        if (holder != null
                && holder.ownerRecyclerView != null
                && holder.isBound()
                && !holder.isInvalid()) {
            RecyclerView view = (RecyclerView) holder.ownerRecyclerView.get();
            // The owner reference can yield null, so the nested step is skipped in that case.
            if (view != null) {
                // Prefetch inside the nested RecyclerView
                if (view.I
                        && view.l.O()
                                != 0) {
                    // Recycle all current views of the nested RecyclerView first
                    ViewRecycler viewRecycler = view.i;
                    ItemChangeAnimator animator = view.R;
                    if (animator != null) {
                        animator.endAnimations();
                    }
                    LayoutController layout = view.t;
                    if (layout != null) {
                        layout.removeAndRecycleAllViews(viewRecycler);
                        view.t.removeAndRecycleScrap(viewRecycler);
                    }
                    viewRecycler.attachedScrap.clear();
                    viewRecycler.clearCachedViews();
                }

                PrefetchPositionRegistry innerPrefetchInfo =
                        view.l0;
                innerPrefetchInfo.collectPositions(view, true);
                if (innerPrefetchInfo.count != 0) {
                    try {
                        Trace.beginSection("RV Nested Prefetch");
                        LayoutState innerState =
                                view.m0;
                        ItemAdapter innerAdapter =
                                view.s;
                        // The nested layout state is primed with the adapter's current item count,
                        // and its pre-layout, change-tracking and measuring flags are cleared
                        // before any nested position is fetched.
                        innerState.layoutStep = 1;
                        innerState.itemCount = innerAdapter.itemCount();
                        innerState.inPreLayout = false;
                        innerState.trackOldChangeHolders = false;
                        innerState.measuring = false;

                        // Nested fetches always use the frame deadline, even when the outer task
                        // was immediate, and the holders they return are not used.
                        for (int i = 0; i < innerPrefetchInfo.count * 2; i += 2) {
                            prefetchPosition(
                                    view,
                                    innerPrefetchInfo.prefetchArray[i],
                                    deadlineNs);
                        }
                    } finally {
                        Trace.endSection();
                    }
                }
            }
        }
        // Reset the task so that it can be reused
        task.immediate = false;
        // Clearing the view is what lets prefetchForFrame stop at leftover tasks in a later pass.
        task.viewVelocity = 0;
        task.distanceToItem = 0;
        task.view = null;
        task.position = 0;
    }

    /**
     * Rebuilds and sorts the task list, then flushes the tasks in order until it meets one with no
     * view.
     */
    public final void prefetchForFrame(long deadlineNs) {
        collectPrefetchPositionsFromViews();

        final ArrayList<PrefetchTask> tasks = this.tasks;
        for (int i = 0; i < tasks.size(); i++) {
            PrefetchTask task = tasks.get(i);
            if (task.view == null) {
                break;
            }
            flushTaskWithDeadline(task, deadlineNs);
        }
    }

    @Override
    public final void run() {
        final ArrayList<RecyclerView> views = this.views;
        try {
            Trace.beginSection("RV Prefetch");
            if (!views.isEmpty()) {
                int size = views.size();
                // Drawing times are in milliseconds. A value that stays 0 means no registered view
                // is visible.
                long latestFrameVsyncMs = 0;
                for (int i = 0; i < size; i++) {
                    RecyclerView view = views.get(i);
                    if (view.getWindowVisibility() == View.VISIBLE) {
                        latestFrameVsyncMs = Math.max(view.getDrawingTime(), latestFrameVsyncMs);
                    }
                }

                if (latestFrameVsyncMs != 0) {
                    // For example, a drawing time of 1000 ms becomes 1,000,000,000 ns, and
                    // frameIntervalNanos is added to that to give the deadline for the next frame.
                    long nextFrameNs = TimeUnit.MILLISECONDS.toNanos(latestFrameVsyncMs)
                            + frameIntervalNanos;

                    prefetchForFrame(nextFrameNs);
                }
            }
        } finally {
            // This is reset in finally so add() can post again even if prefetching throws.
            postedTimeNanos = 0;
            Trace.endSection();
        }
    }
}
