package unnamed;

import android.graphics.Rect;
import android.view.View;

public abstract class OrientationHelper {

    /**
     * The type depends on the constructor, Rect or BoundsState, hence Object.
     */
    public final Object tmpRect;

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public final Object layoutManager;

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getStartAfterPadding();

    public abstract int getEndAfterPadding();

    public abstract int getTotalSpace();

    public abstract int getEndPadding();

    /**
     * Starts at Integer.MIN_VALUE for the RecyclerLayout form. The ContainerHost constructor sets
     * it to 0.
     */
    public int lastSize = Integer.MIN_VALUE;

    public abstract void offsetChildren(int amount);

    public abstract int getStartPadding();

    public abstract int getMode();

    public abstract int getContainerSize();

    public abstract int getTransformedStart(View view);

    public abstract int getTransformedEnd(View view);

    public OrientationHelper(RecyclerLayout layoutManager) {
        tmpRect = new Rect();
        this.layoutManager = layoutManager;
    }

    public OrientationHelper(ContainerHost layoutManager) {
        lastSize = 0;
        tmpRect = new BoundsState();
        this.layoutManager = layoutManager;
    }

    /**
     * Only 0 and 1 are accepted. Any other value goes to ValidationUtils.fail, and null is
     * returned if that call returns.
     */
    public static OrientationHelper createForOrientation(RecyclerLayout layoutManager, int orientation) {
        switch (orientation) {
            case 0:
                return new OrientationHelper2(layoutManager, 0);
            case 1:
                return new OrientationHelper2(layoutManager, 1);
            default:
                ValidationUtils.fail("invalid orientation");
                return null;
        }
    }
}
