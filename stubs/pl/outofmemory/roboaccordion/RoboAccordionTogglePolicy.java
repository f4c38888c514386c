// A small stand-in for RoboAccordionView (pl.outofmemory.roboaccordion), written for this
// project: the library is not served, so only what the program uses is here.
package pl.outofmemory.roboaccordion;

/**
 * Decides which segment is open when the accordion is built, and which one opens when the open
 * segment's header is tapped again. -1 means none: the empty filler takes the space.
 */
public interface RoboAccordionTogglePolicy {
    int getFirstViewToExpandIndex();

    int getNextViewToExpandIndex(int collapsingIndex);
}
