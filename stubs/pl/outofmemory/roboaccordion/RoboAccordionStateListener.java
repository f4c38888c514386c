// A small stand-in for RoboAccordionView (pl.outofmemory.roboaccordion), written for this
// project: the library is not served, so only what the program uses is here.
package pl.outofmemory.roboaccordion;

/**
 * Told before and after a segment opens and another closes. An index of -1 stands for the empty
 * filler shown when no segment is open.
 */
public interface RoboAccordionStateListener {
    void onAccordionStateWillChange(int expandSegmentIndex, int collapseSegmentIndex);

    void onAccordionStateChanged(int expandSegmentIndex, int collapseSegmentIndex);
}
