/*
 * Supplies default answers for the callbacks a CoordinatorLayout child behavior receives (touch,
 * measure, layout, saved state, insets, dependencies, scrim and nested scrolling), so a subclass
 * overrides only what it needs. Each nested-scroll method that takes a type passes the call on to
 * its older overload only when type is 0, the touch type. A subclass that overrides just an older
 * overload therefore handles touch-driven scrolls and never sees other kinds. The blocking test
 * reads the scrim opacity, so a subclass that raises opacity above 0 also makes
 * blocksInteractionBelow return true. A free-form tag for each child is stored on that child's
 * ChildLayoutParams.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Base behavior for a child of a {@link CoordinatorLayout}; every callback does nothing by default.
 */
public abstract class CoordinatorBehavior {

    /**
     * The child's layout params must be ChildLayoutParams or the cast throws ClassCastException.
     * The tag lives only as long as those params stay on the child.
     */
    public static void setTag(View child, Object tag) {
        ((ChildLayoutParams) child.getLayoutParams()).tag = tag;
    }

    public static Object getTag(View child) {
        return ((ChildLayoutParams) child.getLayoutParams()).tag;
    }

    public void onAttachedToLayoutParams(ChildLayoutParams params) {
    }

    public void onDetachedFromLayoutParams() {
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return false;
    }

    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return false;
    }

    public void onRestoreInstanceState(CoordinatorLayout parent, View child, Parcelable state) {
    }

    /**
     * The default saves nothing, but it still returns the shared empty state rather than null.
     */
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, View child) {
        return View.BaseSavedState.EMPTY_STATE;
    }

    /**
     * Returning false leaves the child to the parent's own layout. The measure callback below
     * follows the same rule for measuring.
     */
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return false;
    }

    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return false;
    }

    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int axes, int type) {
        // Only touch scrolls reach the older overload. For any other type, this default declines
        // the nested scroll.
        if (type == 0) {
            return onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
        }
        return false;
    }

    @Deprecated
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       View child, View directTargetChild, View target, int nestedScrollAxes) {
        return false;
    }

    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int axes, int type) {
        if (type == 0) {
            onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
        }
    }

    @Deprecated
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
    }

    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                   View target, int type) {
        if (type == 0) {
            onStopNestedScroll(coordinatorLayout, child, target);
        }
    }

    @Deprecated
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
    }

    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type,
                               int[] consumed) {
        // The whole unconsumed distance is added to consumed before the older overload runs, so
        // this default reports all leftover scroll as taken. With consumed {0, 0}, dxUnconsumed 0
        // and dyUnconsumed 12, consumed becomes {0, 12}. The type check happens in the overload
        // called next.
        consumed[0] += dxUnconsumed;
        consumed[1] += dyUnconsumed;
        onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, type);
    }

    @Deprecated
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {
        if (type == 0) {
            onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed);
        }
    }

    @Deprecated
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
    }

    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        if (type == 0) {
            onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        }
    }

    @Deprecated
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child,
                                  View target, int dx, int dy, int[] consumed) {
    }

    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child,
                                 View target, float velocityX, float velocityY,
                                 boolean consumed) {
        return false;
    }

    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child,
                                    View target, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Insets pass through unchanged, with none consumed.
     */
    public WindowInsetsWrapper onApplyWindowInsets(CoordinatorLayout coordinatorLayout, View child,
                                                   WindowInsetsWrapper insets) {
        return insets;
    }

    public boolean onRequestChildRectangleOnScreen(CoordinatorLayout coordinatorLayout,
                                                   View child, Rect rectangle,
                                                   boolean immediate) {
        return false;
    }

    public boolean getInsetDodgeRect(CoordinatorLayout parent, View child,
                                     Rect rect) {
        return false;
    }

    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }

    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }

    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
    }

    /**
     * This is true exactly when getScrimOpacity is above 0. With the default opacity of 0 nothing
     * below is blocked, while an override returning 0.5 makes this true.
     */
    public boolean blocksInteractionBelow(CoordinatorLayout parent, View child) {
        return getScrimOpacity(parent, child) > 0.f;
    }

    /**
     * Paired with getScrimOpacity; the color stays black unless a subclass overrides it.
     */
    public int getScrimColor(CoordinatorLayout parent, View child) {
        return Color.BLACK;
    }

    public float getScrimOpacity(CoordinatorLayout parent, View child) {
        return 0.f;
    }
}
