/*
 * An immutable holder of two values with null-tolerant equality, hashing and "(first, second)"
 * text.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class Pair implements Serializable {
	public final Object first;
	public final Object second;

	public Pair(Object firstArg, Object secondArg) {
		this.first = firstArg;
		this.second = secondArg;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof Pair)) {
			return false;
		} else {
			Pair other = (Pair) o;
			// areEqual treats two nulls as equal and otherwise compares with equals.
			if (!Intrinsics.areEqual(this.first, other.first)) {
				return false;
			} else {
				return Intrinsics.areEqual(this.second, other.second);
			}
		}
	}

	@Override
	public final int hashCode() {
		Object first = this.first;
		// Example: (a, b) hashes to 31 * a.hashCode() + b.hashCode(), and (null, x) hashes to
		// x.hashCode(), so swapping the two values usually changes the hash.
		int hash = (first != null ? first.hashCode() : 0) * 31;
		Object second = this.second;
		return hash + (second != null ? second.hashCode() : 0);
	}

	@Override
	public final String toString() {
		Object first = this.first;
		Object second = this.second;
		return "(" + first + ", " + second + ")";
	}
}
