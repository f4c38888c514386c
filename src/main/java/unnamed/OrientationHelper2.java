/*
 * Answers layout measurements along one axis of the u31 held in the inherited field b, using
 * left/right figures for orientation 0 and top/bottom ones otherwise. Child edges combine the
 * view's position with the inset rect in its v31 layout params and its margins, while container
 * figures come from u31 fields and methods. The pairs c/d and i/j swap their sources between the
 * two orientations, so each reports the other's axis. m and n reuse the Rect held in the inherited
 * field c, and o forwards an offset to O or P by axis.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public final class OrientationHelper2 extends ez
{
    // 0 measures along the horizontal axis (left/right), any other value along the vertical one (top/bottom)
    public final int orientation;

    public OrientationHelper2(u31 instance, int type)
    {
        super(instance);
        this.orientation = type;
    }

    /**
     * End edge grown by the child's inset and end margin; e.g. right 100, inset right 4 and
     * rightMargin 8 give 112.
     */
    @Override
    public final int b(View child)
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                v31 lp1 = (v31) child.getLayoutParams();
                // The result is unused; the call only makes a null b throw NullPointerException.
                instance.getClass();
                return child.getRight() + ((v31) child.getLayoutParams()).b.right + lp1.rightMargin;

            default:
                v31 lp = (v31) child.getLayoutParams();
                instance.getClass();
                return child.getBottom() + ((v31) child.getLayoutParams()).b.bottom + lp.bottomMargin;
        }
    }

    /**
     * Size along the axis is A(child) or z(child) plus both margins on that axis, without the
     * inset rect that b and e add.
     */
    @Override
    public final int c(View child)
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                v31 lp1 = (v31) child.getLayoutParams();
                instance.getClass();
                return u31.A(child) + lp1.leftMargin + lp1.rightMargin;

            default:
                v31 lp = (v31) child.getLayoutParams();
                instance.getClass();
                return u31.z(child) + lp.topMargin + lp.bottomMargin;
        }
    }

    /**
     * Mirror of c: orientation 0 returns the vertical figure and other values the horizontal one,
     * so d always reports the axis crossing this helper's own.
     */
    @Override
    public final int d(View child)
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                v31 lp1 = (v31) child.getLayoutParams();
                instance.getClass();
                return u31.z(child) + lp1.topMargin + lp1.bottomMargin;

            default:
                v31 lp = (v31) child.getLayoutParams();
                instance.getClass();
                return u31.A(child) + lp.leftMargin + lp.rightMargin;
        }
    }

    /**
     * Start edge moved outward by the inset and start margin; e.g. left 20, inset left 4 and
     * leftMargin 8 give 8, and the result can go negative.
     */
    @Override
    public final int e(View child)
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                v31 lp1 = (v31) child.getLayoutParams();
                instance.getClass();
                return child.getLeft() - ((v31) child.getLayoutParams()).b.left - lp1.leftMargin;

            default:
                v31 lp = (v31) child.getLayoutParams();
                instance.getClass();
                return child.getTop() - ((v31) child.getLayoutParams()).b.top - lp.topMargin;
        }
    }

    @Override
    public final int f()
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                return instance.n;

            default:
                return instance.o;
        }
    }

    @Override
    public final int g()
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                return instance.n - instance.F();

            default:
                return instance.o - instance.D();
        }
    }

    @Override
    public final int h()
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                return instance.F();

            default:
                return instance.D();
        }
    }

    @Override
    public final int i()
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                return instance.l;

            default:
                return instance.m;
        }
    }

    /**
     * Returns m for orientation 0 and l otherwise, so j on one helper equals i on a helper of the
     * other orientation.
     */
    @Override
    public final int j()
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                return instance.m;

            default:
                return instance.l;
        }
    }

    @Override
    public final int k()
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                return instance.E();

            default:
                return instance.G();
        }
    }

    /**
     * Equals f() minus k() minus h(); e.g. n 1000, E() 16 and F() 24 leave 960.
     */
    @Override
    public final int l()
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        switch(orientation)
        {
            case 0:
                return instance.n - instance.E() - instance.F();

            default:
                return instance.o - instance.G() - instance.D();
        }
    }

    /**
     * K fills the Rect shared through field c before only its right or bottom is returned, so n
     * and any other user of c see it overwritten.
     */
    @Override
    public final int m(View child)
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        Rect rect;
        switch(orientation)
        {
            case 0:
                rect = (Rect) this.c;
                instance.K(rect, child);
                return rect.right;

            default:
                rect = (Rect) this.c;
                instance.K(rect, child);
                return rect.bottom;
        }
    }

    @Override
    public final int n(View child)
    {
        int orientation = this.orientation;
        u31 instance = (u31) this.b;
        Rect rect;
        switch(orientation)
        {
            case 0:
                rect = (Rect) this.c;
                instance.K(rect, child);
                return rect.left;

            default:
                rect = (Rect) this.c;
                instance.K(rect, child);
                return rect.top;
        }
    }

    @Override
    public final void o(int amount)
    {
        switch(this.orientation)
        {
            case 0:
                ((u31) this.b).O(amount);
                return;

            default:
                ((u31) this.b).P(amount);
                return;
        }
    }
}
