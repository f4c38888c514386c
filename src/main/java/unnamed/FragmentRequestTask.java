package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Represents a task to enqueue a fragment request.
 */
public final class FragmentRequestTask extends BaseTask {

    public final SettingsFragment fragment;
    public final StreamResource host;
    public final AtomicReference resultRef;

    public final ResultContract callback;
    public final SettingsCallbacks options;

    public FragmentRequestTask(SettingsFragment fragment, StreamResource host, AtomicReference resultRef, ResultContract callback, SettingsCallbacks options) {
        this.fragment = fragment;
        this.host = host;
        this.resultRef = resultRef;
        this.callback = callback;
        this.options = options;
    }

    @Override
    public final void execute() {
       /*
        * Enqueue the request under a unique key and publish the result.
        */
        HostFragment fragment = this.fragment;
        // The key joins the fragment identifier with a per-fragment counter, so every call gets a
        // distinct key; identifier "a" gives "fragment_a_rq#0", then "fragment_a_rq#1".
        String key = "fragment_" + fragment.identifier + "_rq#" + fragment.requestCounter.getAndIncrement();

        SettingsFragment target = (SettingsFragment) host.target;
        // Uses the child manager's active state when there is one, otherwise the state from
        // resolveState().
        FragmentRequestManager requestManager = (target.childManager != null ? target.childManager.activeState : target.resolveState()).requestManager;
        FragmentRequest result = requestManager.enqueue(key, fragment, callback, options);

        // The result is published only after enqueue returns.
        resultRef.set(result);
    }
}
