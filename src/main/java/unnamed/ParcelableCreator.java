/*
 * Acts as the Parcelable creator for twelve types, with kind picking which: 0 through 10 each map
 * to one class and every other kind to yr1. Both createFromParcel overloads build the same type
 * for a given kind, the one without a loader passing null. newArray must keep the same mapping so
 * arrays match the objects created.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableCreator implements Parcelable.ClassLoaderCreator
{
    /**
     * Fixed at construction and never checked, so a negative or out-of-range kind falls to the yr1
     * branch.
     */
    public final int kind;

    public ParcelableCreator(int kind){ this.kind = kind; }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader loader)
    {
        switch (kind)
        {
            // Kind 0 expects a null superState in the parcel and then returns the shared h.i
            // rather than a new object; a non-null one goes to em1.o with a message and the method
            // returns null.
            case 0:
                if (parcel.readParcelable(loader) == null)
                    return h.i;
                em1.o("superState must be null");
                return null;
            case 1:
                return new q8(parcel, loader);
            case 2:
                return new ei(parcel, loader);
            case 3:
                return new el(parcel, loader);
            case 4:
                return new nq(parcel, loader);
            case 5:
                return new e20(parcel, loader);
            case 6:
                return new co0(parcel, loader);
            case 7:
                return new d41(parcel, loader);
            case 8:
                return new oc1(parcel, loader);
            case 9:
                return new dk1(parcel, loader);
            case 10:
                return new pl1(parcel, loader);
            default:
                return new yr1(parcel, loader);
        }
    }

    @Override
    public final Object[] newArray(int size)
    {
        switch (kind)
        {
            case 0:
                return new h[size];
            case 1:
                return new q8[size];
            case 2:
                return new ei[size];
            case 3:
                return new el[size];
            case 4:
                return new nq[size];
            case 5:
                return new e20[size];
            case 6:
                return new co0[size];
            case 7:
                return new d41[size];
            case 8:
                return new oc1[size];
            case 9:
                return new dk1[size];
            case 10:
                return new pl1[size];
            default:
                return new yr1[size];
        }
    }

    /**
     * Same as the loader overload with a null loader, so kind 0 here also reads the nested
     * parcelable with a null loader.
     */
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        switch (kind)
        {
            case 0:
                if (parcel.readParcelable(null) == null)
                    return h.i;
                em1.o("superState must be null");
                return null;
            case 1:
                return new q8(parcel, null);
            case 2:
                return new ei(parcel, null);
            case 3:
                return new el(parcel, null);
            case 4:
                return new nq(parcel, null);
            case 5:
                return new e20(parcel, null);
            case 6:
                return new co0(parcel, null);
            case 7:
                return new d41(parcel, null);
            case 8:
                return new oc1(parcel, null);
            case 9:
                return new dk1(parcel, null);
            case 10:
                return new pl1(parcel, null);
            default:
                return new yr1(parcel, null);
        }
    }
}
