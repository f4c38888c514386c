package unnamed;

import android.view.View;
import android.view.animation.Animation;

import pl.outofmemory.roboaccordion.RoboAccordionView;

public final class AccordionClickListener implements View.OnClickListener {
    
    public final RoboAccordionView accordion;
    public final View view;
    public final int position;
    
    public AccordionClickListener(final RoboAccordionView accordion, final View view, final int position) {
            this.accordion = accordion;
            this.view = view;
            this.position = position;
    }

    @Override
    public final void onClick(final View v) {
            // Clicks are dropped while m is true. Setting it before the animation starts stops a
            // second click from starting an overlapping one. This listener never clears it.
            if (accordion.m) {
                    return;
            }
            accordion.m = true;
            
            // a section other than the current one was clicked
            if (accordion.l != view) {
                    // The animation runs on the clicked view v, and the collapse height is
                    // measured from l.
                    final Animation animation = new AccordionToggleAnimation(view, accordion.l, accordion.l.getMeasuredHeight());
                    animation.setDuration(accordion.n);

                    animation.setAnimationListener(new AccordionAnimationListener(this, view, accordion.l));

                    v.startAnimation(animation);
            }
            else { // the current section was clicked again
                final int tabIndex = accordion.p.b(position);
                View tabContent;
                
                // A result of -1 from b selects k instead of an entry of o.
                if (tabIndex == -1) {
                    tabContent = accordion.k;
                }
                else {
                    tabContent = (View) accordion.o.get(tabIndex);
                }
                
                final Animation animation = new AccordionToggleAnimation(tabContent, accordion.l, accordion.l.getMeasuredHeight());
                animation.setDuration(accordion.n);
                
                animation.setAnimationListener(new AccordionAnimationListener(this, tabContent, accordion.l));
                
                v.startAnimation(animation);
            }
    }
}
