/*
 * Handles a click on one accordion section header by animating the swap between the section tied
 * to this listener and the section currently expanded. A shared `animating` flag on the accordion
 * blocks new clicks while one swap is running. Each swap builds an `AccordionToggleAnimation`,
 * gives it the accordion's duration and an `AccordionAnimationListener`, and starts it on the
 * clicked view.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import pl.outofmemory.roboaccordion.RoboAccordionView;

public final class AccordionClickListener implements View.OnClickListener {
    
    public final RoboAccordionView accordion;
    public final View view;
    /**
     * Index of this section, passed to the accordion's toggle policy when its own expanded section
     * is clicked again.
     */
    public final int position;
    
    public AccordionClickListener(final RoboAccordionView accordion, final View view, final int position) {
            this.accordion = accordion;
            this.view = view;
            this.position = position;
    }

    @Override
    public final void onClick(final View v) {
            // Drops the click while another swap runs. The flag is set below and is never cleared
            // in this method.
            if (accordion.animating) {
                    return;
            }
            accordion.animating = true;
            
            // a section other than the current one was clicked
            if (accordion.expandedView != view) {
                    // Expands `view` and collapses the current section, starting from its measured
                    // height; `expandedView` must be non-null here.
                    final Animation animation = new AccordionToggleAnimation(view, accordion.expandedView, accordion.expandedView.getMeasuredHeight());
                    animation.setDuration(accordion.animDuration);

                    animation.setAnimationListener(new AccordionAnimationListener(this, view, accordion.expandedView));

                    v.startAnimation(animation);
            }
            else { // the current section was clicked again
                // The policy returns -1 when no other section should open, and then the filler
                // view takes the space.
                final int tabIndex = accordion.togglePolicy.getNextViewToExpandIndex(position);
                View tabContent;
                
                if (tabIndex == -1) {
                    tabContent = accordion.fillerView;
                }
                else {
                    tabContent = (View) accordion.contentViews.get(tabIndex);
                }
                
                final Animation animation = new AccordionToggleAnimation(tabContent, accordion.expandedView, accordion.expandedView.getMeasuredHeight());
                animation.setDuration(accordion.animDuration);
                
                animation.setAnimationListener(new AccordionAnimationListener(this, tabContent, accordion.expandedView));
                
                v.startAnimation(animation);
            }
    }
}
