/*
 * Finds views by ID inside a fragment's root view; hasContent tells whether that root view exists
 * yet.
 */
package unnamed;

import android.view.View;

public final class FragmentViewFinder extends DrawableUtils2 {

    public final HostFragment fragment;

    public FragmentViewFinder(HostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final View getViewAt(int offset) {
        View view = fragment.view;
        if (view != null) {
            return view.findViewById(offset);
        } else {
            // With no root view, the fragment and the message pieces go to
            // Options2.throwIllegalState; null is returned only if that call comes back normally.
            Options2.throwIllegalState(fragment, " does not have a view", "Fragment ");
            return null;
        }
    }

    @Override
    public final boolean hasContent() {
        return fragment.view != null;
    }
}
