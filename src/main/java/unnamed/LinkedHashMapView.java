/*
 * A set view over a LinkedMap whose behaviour depends on mode: mode 0 acts as an entry set and any
 * other mode acts as a key set. Lookups, size and removal go to the map or to its inner data map.
 * Iteration returns a MapIterator of kind 0 for entries and kind 2 otherwise.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class LinkedHashMapView extends AbstractSet {
	public final int mode;
	public final LinkedMap map;
	public final LinkedMap backingMap;

	public LinkedHashMapView(LinkedMap map, int mode) {
		this.mode = mode;
		this.map = map;
		this.backingMap = map;
	}

	@Override
	public final void clear() {
		switch (this.mode) {
			case 0:
				this.backingMap.clear();
				break;
			default:
				this.backingMap.clear();
		}
	}

	@Override
	public final boolean contains(Object o) {
		switch (this.mode) {
			case 0:
				if (o instanceof Map.Entry) {
					Map.Entry entry = (Map.Entry)o;
					LinkNode node = (LinkNode)this.backingMap.data.get(entry.getKey());
					// An entry counts as present only when its key is mapped and the stored node's
					// value equals the entry's value; for example, (k, 2) is absent when k maps to
					// 3.
					if (node != null && node.getValue().equals(entry.getValue())) {
						return true;
					}
				}

				return false;
			default:
				return this.map.data.containsKey(o);
		}
	}

	@Override
	public boolean add(Object o) {
		switch (this.mode) {
			case 0:
				Map.Entry entry = (Map.Entry)o;
				throw new UnsupportedOperationException("ConcurrentLinkedHashMap does not allow add to be called on entrySet()");
			default:
				// Key mode falls back to AbstractSet's add, which throws
				// UnsupportedOperationException as AbstractCollection does.
				return super.add(o);
		}
	}

	@Override
	public Object[] toArray(Object[] array) {
		switch (this.mode) {
			case 1:
				// Key mode copies the keys straight from the inner data map's key set; the cast
				// requires data to be an AbstractMap.
				return ((AbstractMap)this.backingMap.data).keySet().toArray(array);
			default:
				return super.toArray(array);
		}
	}

	@Override
	public final Iterator iterator() {
		switch (this.mode) {
			case 0:
				return new MapIterator(this.map, 0);
			default:
				return new MapIterator(this.map, 2);
		}
	}

	@Override
	public final boolean remove(Object o) {
		switch (this.mode) {
			case 0:
				if (o instanceof Map.Entry) {
					Map.Entry entry = (Map.Entry)o;
					return this.backingMap.remove(entry.getKey(), entry.getValue());
				}
				return false;
			default:
				// Key mode reports success by whether the map's remove returned a non-null result.
				return this.backingMap.remove(o) != null;
		}
	}

	@Override
	public final int size() {
		switch (this.mode) {
			case 0:
				return this.backingMap.data.size();
			default:
				return this.backingMap.data.size();
		}
	}

	@Override
	public Object[] toArray() {
		switch (this.mode) {
			case 1:
				return ((AbstractMap)this.backingMap.data).keySet().toArray();
			default:
				return super.toArray();
		}
	}
}
