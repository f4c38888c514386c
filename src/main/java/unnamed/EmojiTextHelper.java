/*
 * Keeps a TextView's transformation method and input filters in step with an enabled flag for
 * emoji handling. When enabled, the current transformation method is wrapped in
 * EmojiTransformation and this helper's own EmojiFilter is appended to the filters. When disabled,
 * one wrapper layer is removed and every EmojiFilter is dropped, whichever helper created it.
 * setEnabled stores the flag and pushes both results back to the view.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextHelper extends EmojiHelperBase {
    public final TextView textView;
    public final EmojiFilter emojiInputFilter;
    public boolean enabled;

    public EmojiTextHelper(TextView textView) {
        super(0);
        this.textView = textView;
        this.enabled = true;
        this.emojiInputFilter = new EmojiFilter(textView);
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        if (enabled) {
            if (transformationMethod instanceof EmojiTransformation) {
                return transformationMethod;
            } else if (transformationMethod instanceof PasswordTransformationMethod) {
                // Password transformations are returned unchanged, so password fields never get
                // the emoji wrapper.
                return transformationMethod;
            } else {
                return new EmojiTransformation(transformationMethod);
            }
        } else {
            if (transformationMethod instanceof EmojiTransformation) {
                // Only one layer is removed; the method it wrapped is returned as is.
                return ((EmojiTransformation) transformationMethod).wrapped;
            }
            return transformationMethod;
        }
    }

    @Override
    public final InputFilter[] updateFilters(InputFilter[] inputFilters) {
        if (!this.enabled) {
            // Keys are the positions of EmojiFilter instances to drop, so the copy below can skip
            // them.
            SparseArray indicesToRemove = new SparseArray(1);
            for (int i = 0; i < inputFilters.length; i++) {
                InputFilter filter = inputFilters[i];
                if (filter instanceof EmojiFilter) {
                    indicesToRemove.put(i, filter);
                }
            }
            if (indicesToRemove.size() == 0) {
                return inputFilters;
            }
            int originalLength = inputFilters.length;
            // Example: [A, EmojiFilter, B] has one match, so the new array has length 2 and holds
            // [A, B].
            InputFilter[] newFilters = new InputFilter[inputFilters.length - indicesToRemove.size()];
            int j = 0;
            for (int i = 0; i < originalLength; i++) {
                if (indicesToRemove.indexOfKey(i) < 0) {
                    newFilters[j] = inputFilters[i];
                    j++;
                }
            }
            return newFilters;
        } else {
            int length = inputFilters.length;
            for (int i = 0; i < length; i++) {
                // Identity check: another EmojiFilter instance doesn't count, so this helper's own
                // filter is still appended next to it.
                if (inputFilters[i] == emojiInputFilter) {
                    return inputFilters;
                }
            }
            // Example: [A, B] becomes [A, B, emojiInputFilter].
            InputFilter[] newFilters = new InputFilter[inputFilters.length + 1];
            System.arraycopy(inputFilters, 0, newFilters, 0, length);
            newFilters[length] = emojiInputFilter;
            return newFilters;
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void updateTransformationMethod(boolean enabled) {
        // The parameter shadows the field: true reapplies wrapping according to the stored flag,
        // false does nothing.
        if (enabled) {
            TextView tv = textView;
            tv.setTransformationMethod(wrapTransformationMethod(tv.getTransformationMethod()));
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Both calls below read this field, so it must be set first.
        this.enabled = enabled;
        TextView tv = textView;
        tv.setTransformationMethod(wrapTransformationMethod(tv.getTransformationMethod()));
        tv.setFilters(updateFilters(tv.getFilters()));
    }
}
