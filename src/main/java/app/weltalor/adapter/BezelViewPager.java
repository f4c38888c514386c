/*
 * A ViewPager that stores a 30 dp swipe margin, in pixels, in a public field when it is
 * constructed.
 */
package app.weltalor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class BezelViewPager extends ViewPager {

    public int swipeMargin;

    public BezelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultSwipeMargin(context);
    }

    private void setDefaultSwipeMargin(Context context) {
        Resources r = context.getResources();
        // At density 2.0 this gives 60 pixels, and the int cast drops any fraction.
        float pixels = 30 * r.getDisplayMetrics().density;
        swipeMargin = (int) pixels;
    }

}
