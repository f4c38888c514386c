// A small stand-in for RoboAccordionView (pl.outofmemory.roboaccordion), written for this
// project: the library is not served, so only what the program uses is here.
package pl.outofmemory.roboaccordion;

import android.view.View;

/**
 * Supplies the segments of a RoboAccordionView: how many there are, and each one's header (tapped
 * to open or close it) and content.
 */
public interface RoboAccordionAdapter {
    int getSegmentCount();

    View getHeaderView(int index);

    View getContentView(int index);
}
