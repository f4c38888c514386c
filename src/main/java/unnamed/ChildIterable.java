package unnamed;

import java.util.Iterator;

public final class ChildIterable implements Iterable, Resettable2 {

    public final ChildContainer source;

    public ChildIterable(ChildContainer widget) {
        this.source = widget;
    }


    @Override
    public final Iterator iterator() {
        // Returns a new ChildIterator on each call.
        return new ChildIterator(source);
    }
}
