package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class AttributeReader
{
    public int mappedFlag;
    public int modeValue;
    public float primaryFloat;
    public float secondaryFloat;

    /**
     * Only attributes actually present are visited, so absent ones keep their field values. The
     * value at index 0 indexes FlagTable.flags and must lie within that table.
     */
    public final void readAttributes(Context context, AttributeSet attributeset)
    {
        TypedArray array = context.obtainStyledAttributes(attributeset, StyleableAttrs.readerAttrs);
        int j = array.getIndexCount();
        for (int i = 0; i < j; i++)
        {
            int k = array.getIndex(i);
            if (k == 1)
                primaryFloat = array.getFloat(k, primaryFloat);
            else
            if (k == 0)
            {
                mappedFlag = array.getInt(k, mappedFlag);
                mappedFlag = FlagTable.flags[mappedFlag];
            } else
            if (k == 4)
            {
                modeValue = array.getInt(k, modeValue);
            } else
            if (k == 3)
            {
                secondaryFloat = array.getFloat(k, secondaryFloat);
            }
        }

        // The TypedArray must not be used after recycling.
        array.recycle();
    }
}
