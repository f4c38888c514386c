/*
 * Positions a CoordinatorLayout child: the parent lays it out first, then a ViewOffset helper,
 * created on the first layout, records the child's top and left and shifts the view back onto
 * them.
 */
package unnamed;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewOffsetBehavior extends CoordinatorBehavior {
    public ViewOffset offsetHelper;

    public void layoutChildView(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        this.layoutChildView(parent, child, layoutDirection);
        // Only the first child laid out is bound; later calls reuse that helper.
        if (this.offsetHelper == null) {
            this.offsetHelper = new ViewOffset();
            this.offsetHelper.view = child;
        }

        // Record the laid-out position, then move the view back onto it
        ViewOffset helper = this.offsetHelper;
        View view = (View) helper.view;
        helper.layoutTop = view.getTop();
        helper.layoutLeft = view.getLeft();
        helper = this.offsetHelper;
        view = (View) helper.view;
        int dy = helper.layoutTop - view.getTop();
        view.offsetTopAndBottom(dy);
        // Shifts horizontally by layoutLeft minus the current left, mirroring dy above.
        view.offsetLeftAndRight(0 - (view.getLeft() - helper.layoutLeft));
        return true;
    }
}
