// A small stand-in for RoboAccordionView (pl.outofmemory.roboaccordion), written for this
// project: the library is not served, so only what the program uses is here.
package pl.outofmemory.roboaccordion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of segments, each a header followed by its content. One content at a time is
 * open and fills the free height; tapping a closed segment's header opens it and closes the open
 * one, tapping the open one's header opens the segment the toggle policy names (or the empty
 * filler). Changes are animated and reported to the state listener.
 */
public class RoboAccordionView extends LinearLayout {
    /** Shown in the free space when no segment is open. */
    public View fillerView;
    /** The open content view, or the filler. */
    public View expandedView;
    /** True while an open/close animation runs; header taps are ignored then. */
    public boolean animating;
    /** Length of one open/close animation in milliseconds. */
    public int animDuration = 300;
    /** The segments' content views, by index. */
    public List<View> contentViews = new ArrayList<View>();
    public RoboAccordionTogglePolicy togglePolicy;
    private RoboAccordionAdapter adapter;
    private RoboAccordionStateListener listener;

    public RoboAccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Set before the adapter: the policy decides which segment is open when the views are built.
     */
    public void setTogglePolicy(RoboAccordionTogglePolicy togglePolicy) {
        this.togglePolicy = togglePolicy;
    }

    public void setAccordionAdapter(RoboAccordionAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setListener(RoboAccordionStateListener listener) {
        this.listener = listener;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * Builds all segments again from the adapter; the open segment stays open (the policy's first on
     * the first build), so the state listener's view of it holds.
     */
    public void notifyDataSetChanged() {
        int wasOpen = contentViews.indexOf(expandedView);
        removeAllViews();
        contentViews = new ArrayList<View>();
        expandedView = null;
        animating = false;
        if (adapter == null) {
            return;
        }
        int first = wasOpen >= 0 ? wasOpen : togglePolicy != null ? togglePolicy.getFirstViewToExpandIndex() : 0;
        int count = adapter.getSegmentCount();
        for (int i = 0; i < count; i++) {
            View header = adapter.getHeaderView(i);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            header.setOnClickListener(new HeaderClickListener(i));
            View content = adapter.getContentView(i);
            boolean open = i == first;
            content.setVisibility(open ? VISIBLE : GONE);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, open ? 1f : 0f));
            contentViews.add(content);
            if (open) {
                expandedView = content;
            }
        }
        fillerView = new View(getContext());
        boolean fillerOpen = expandedView == null;
        fillerView.setVisibility(fillerOpen ? VISIBLE : GONE);
        addView(fillerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, fillerOpen ? 1f : 0f));
        if (fillerOpen) {
            expandedView = fillerView;
        }
        requestLayout();
    }

    private int segmentIndex(View content) {
        return contentViews.indexOf(content);
    }

    private void toggle(int index) {
        if (animating || expandedView == null) {
            return;
        }
        View clicked = contentViews.get(index);
        View target;
        if (clicked != expandedView) {
            target = clicked;
        } else {
            int next = togglePolicy != null ? togglePolicy.getNextViewToExpandIndex(index) : -1;
            target = next >= 0 && next < contentViews.size() ? contentViews.get(next) : fillerView;
        }
        if (target != expandedView) {
            animateChange(target, expandedView);
        }
    }

    private static void setWeight(View view, float weight) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    /**
     * Moves the free height from the collapsing view to the expanding one.
     */
    private void animateChange(final View expanding, final View collapsing) {
        animating = true;
        final int expandIndex = segmentIndex(expanding);
        final int collapseIndex = segmentIndex(collapsing);
        if (listener != null) {
            listener.onAccordionStateWillChange(expandIndex, collapseIndex);
        }
        setWeight(expanding, 0f);
        expanding.setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                setWeight(expanding, fraction);
                setWeight(collapsing, 1f - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setWeight(expanding, 1f);
                setWeight(collapsing, 0f);
                collapsing.setVisibility(GONE);
                expandedView = expanding;
                animating = false;
                if (listener != null) {
                    listener.onAccordionStateChanged(expandIndex, collapseIndex);
                }
            }
        });
        animator.start();
    }

    private class HeaderClickListener implements View.OnClickListener {
        private final int index;

        HeaderClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            toggle(index);
        }
    }
}
