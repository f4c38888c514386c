package unnamed;

import android.widget.AdapterView;
import android.widget.HorizontalScrollView;

public abstract class HorizontalItemScroller extends HorizontalScrollView implements AdapterView.OnItemSelectedListener {
    /**
     * Constructs the view with a null Context.
     */
    protected HorizontalItemScroller() {
        super(null);
    }
}
