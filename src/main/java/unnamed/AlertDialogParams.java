/*
 * A mutable holder for the settings of one alert dialog. The context and the inflater are fixed
 * when it is built, and every other field is set by callers before the dialog is assembled.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public final class AlertDialogParams {
    public final ContextThemeWrapper context;
    public final LayoutInflater inflater;

    public CharSequence title;
    public DialogInterface.OnClickListener onClickListener;
    public boolean cancelable;
    /**
     * -1 means no item is checked until a caller picks one.
     */
    public int checkedItem = -1;
    public Drawable icon;
    public ListAdapter adapter;
    public View customView;
    public AdapterView.OnItemSelectedListener onItemSelectedListener;

    public AlertDialogParams(ContextThemeWrapper context) {
        this.context = context;
        // The inflater comes from the context's "layout_inflater" system service, so it uses that
        // context's theme.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }
}
