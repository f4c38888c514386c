/*
 * Reports a fragment that is reused under an ID it held before. The violation is built as a
 * RequestException and logged under the FragmentManager tag when debug logging is on. Then the
 * fragment's parent chain is walked, and the shared NO_OP handler comes back in every case.
 */
package unnamed;

import android.util.Log;

public abstract class FragmentStrictMode {
    public static final NoOpHandler NO_OP;

    static {
        NO_OP = NoOpHandler.DEFAULT;
    }

    // Walks the fragment and its parents, then returns the default handler.
    public static NoOpHandler invokeOnParents(HostFragment fragment) {
        // Climbs until parentFragment is null; getParentFragmentManager is called only for
        // fragments that are added.
        while (fragment != null) {
            if (fragment.isAdded()) {
                fragment.getParentFragmentManager();
            }
            fragment = fragment.parentFragment;
        }

        return NO_OP;
    }

    public static void logViolation(RequestException violation) {

        if (FragmentHost.isLoggingEnabled(Log.DEBUG)) {
            Log.d("FragmentManager", "StrictMode violation in " + violation.fragment.getClass().getName(), violation);
        }

    }

    static public final void reportReusedId(HostFragment fragment, String fragmentId) {
        // A null fragmentId throws NullPointerException here, before anything is logged.
        fragmentId.getClass();

        logViolation(new RequestException(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + fragmentId));
        invokeOnParents(fragment).getClass();

    }

}
