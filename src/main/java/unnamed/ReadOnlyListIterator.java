/*
 * A forward iterator over a ListHolder by index, starting at 0. It reads source.size() on every
 * hasNext call, and remove always throws.
 */
package unnamed;

import java.util.Iterator;

public class ReadOnlyListIterator implements Iterator, Resettable2 {
	public int position = 0;
	public final ListHolder source;

	public ReadOnlyListIterator(ListHolder source) {
		this.source = source;
	}

	@Override
	public final boolean hasNext() {
		return this.position < this.source.size();
	}

	@Override
	public final Object next() {
		if (this.hasNext()) {
			int index = this.position++;
			return this.source.get(index);
		} else {
			ValidationUtils.throwNoSuchElement();
			return null;
		}
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}
}
