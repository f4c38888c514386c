/*
 * Turns off refreshing on both listRefreshLayout and emptyRefreshLayout, so the indicator stops on
 * whichever of the two is on screen.
 */
package app.weltalor.dialogs;

public final class RefreshRunnable implements Runnable {
    public final SinkListFragment fragment;

    public RefreshRunnable(SinkListFragment sinkListFragment) {
        this.fragment = sinkListFragment;
    }

    @Override
    public final void run() {
        SinkListFragment sinkListFragment = this.fragment;
        sinkListFragment.listRefreshLayout.setRefreshing(false);
        sinkListFragment.emptyRefreshLayout.setRefreshing(false);
    }
}
