/*
 * Base class with empty hooks for drawing over a RecyclerView and for attachment; subclasses
 * override what they need.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemDecoration {

    public void onDraw(Canvas c, RecyclerView parent) {
    }

    public void onAttached(RecyclerView recyclerView) {
    }
}
