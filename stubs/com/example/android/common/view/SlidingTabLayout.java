// A small stand-in for SlidingTabLayout of Google's Android samples
// (com.example.android.common.view), written for this project: it is not served as a library, so
// only what the program uses is here.
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles for a ViewPager, one per page, with a coloured line under the current page's
 * title that follows the pager while it is swiped. Tapping a title shows its page; the row scrolls
 * sideways to keep the current title in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip strip;
    private ViewPager viewPager;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            strip.setPosition(position, positionOffset);
            View tab = strip.getChildAt(position);
            scrollToTab(position, tab != null ? (int) (positionOffset * tab.getWidth()) : 0);
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                strip.setPosition(position, 0f);
                scrollToTab(position, 0);
            }
            markSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Few tabs share the whole width; many scroll.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Colours of the line under the current title, used in turn for the pages (page i gets
     * colors[i % colors.length]).
     */
    public void setSelectedIndicatorColors(int... colors) {
        strip.indicatorColors = colors;
        strip.invalidate();
    }

    /**
     * Colours of the short vertical lines between titles, used in turn like the indicator colours.
     */
    public void setDividerColors(int... colors) {
        strip.dividerColors = colors;
        strip.invalidate();
    }

    /**
     * Shows one title per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        strip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            TextView tab = createTab(adapter.getPageTitle(i));
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(page);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        int current = viewPager.getCurrentItem();
        strip.setPosition(current, 0f);
        markSelected(current);
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        tab.setSingleLine(true);
        int padding = dp(16);
        tab.setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            tab.setBackgroundResource(background.resourceId);
        }
        return tab;
    }

    private void markSelected(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls so that the title at index, moved on by offset pixels, sits in the middle.
     */
    private void scrollToTab(int index, int offset) {
        View tab = strip.getChildAt(index);
        if (tab == null) {
            return;
        }
        scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * The row of titles; it draws the dividers, a thin bottom line and the current page's line.
     */
    private class TabStrip extends LinearLayout {
        int[] indicatorColors = {0xFF33B5E5};
        int[] dividerColors = {0x20000000};
        private int position;
        private float offset;
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        void setPosition(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        private int colorAt(int[] colors, int index) {
            return colors == null || colors.length == 0 ? Color.TRANSPARENT : colors[index % colors.length];
        }

        private int blend(int from, int to, float ratio) {
            float inverse = 1f - ratio;
            return Color.argb(
                    (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio),
                    (int) (Color.red(from) * inverse + Color.red(to) * ratio),
                    (int) (Color.green(from) * inverse + Color.green(to) * ratio),
                    (int) (Color.blue(from) * inverse + Color.blue(to) * ratio));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            int height = getHeight();

            paint.setColor(0x26000000);
            canvas.drawRect(0, height - dp(1), getWidth(), height, paint);

            if (count > 0 && position < count) {
                View tab = getChildAt(position);
                float left = tab.getLeft();
                float right = tab.getRight();
                int color = colorAt(indicatorColors, position);
                if (offset > 0f && position < count - 1) {
                    View next = getChildAt(position + 1);
                    left = left + (next.getLeft() - left) * offset;
                    right = right + (next.getRight() - right) * offset;
                    color = blend(color, colorAt(indicatorColors, position + 1), offset);
                }
                paint.setColor(color);
                canvas.drawRect(left, height - dp(3), right, height, paint);
            }

            int gap = height / 4;
            for (int i = 0; i < count - 1; i++) {
                View tab = getChildAt(i);
                paint.setColor(colorAt(dividerColors, i));
                canvas.drawRect(tab.getRight(), gap, tab.getRight() + dp(1), height - gap, paint);
            }
        }
    }
}
