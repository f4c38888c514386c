/*
 * A decoration whose attach hook acts only when the RecyclerView has an ItemAdapter and a
 * GridLayoutManager; otherwise it returns without doing anything.
 */
package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridItemDecoration extends RecyclerDecoration {
    @Override
    public final void onAttached(RecyclerView rv) {
        if (rv.getAdapter() instanceof ItemAdapter && rv.getLayoutManager() instanceof GridLayoutManager) {
            final ItemAdapter adapter = (ItemAdapter) rv.getAdapter();
            final GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
            throw null;
        }
    }
}
