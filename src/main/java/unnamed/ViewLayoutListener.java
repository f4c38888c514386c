/*
 * Declares one layout callback that takes a view, four int offsets, a type code and a consumed
 * array.
 */
package unnamed;

import android.view.View;

public interface ViewLayoutListener extends ViewCallback {
    void onLayoutView(View view, int dx, int dy, int dxRemaining, int dyRemaining,
            int type, int[] consumed);
}
