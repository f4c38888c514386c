/*
 * Saved view state that carries, beside its parent state, a map from string keys to Bundles.
 * Writing emits the entry count, then every key as one string array, then every bundle as one
 * typed array. The Parcel constructor reads these back in the same order and rebuilds the map pair
 * by pair.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExtendableSavedState extends BaseSavedState {
	public static final Parcelable.Creator<ExtendableSavedState> CREATOR;
	public final ParcelableArrayMap states;

	@Override
	public String toString() {
		return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		ParcelableArrayMap map = this.states;
		int count = map.size;
		parcel.writeInt(count);
		// Keys and bundles are copied into parallel arrays, so index i in each array belongs to
		// the same entry on both the write and the read side.
		String[] keys = new String[count];
		Bundle[] bundles = new Bundle[count];

		for(int index = 0; index < count; ++index) {
			keys[index] = (String)map.keyAt(index);
			bundles[index] = (Bundle)map.valueAt(index);
		}

		parcel.writeStringArray(keys);
		parcel.writeTypedArray(bundles, 0);
	}

	public ExtendableSavedState(Parcel parcel, ClassLoader loader) {
		super(parcel, loader);
		int count = parcel.readInt();
		String[] keys = new String[count];
		parcel.readStringArray(keys);
		Bundle[] bundles = new Bundle[count];
		parcel.readTypedArray(bundles, Bundle.CREATOR);
		this.states = new ParcelableArrayMap(count);

		for(int index = 0; index < count; ++index) {
			this.states.put(keys[index], bundles[index]);
		}

	}

	static {
		CREATOR = new ParcelableCreator(5);
	}

	public ExtendableSavedState(Parcelable superState) {
		super(superState);
		this.states = new ParcelableArrayMap(0);
	}
}
