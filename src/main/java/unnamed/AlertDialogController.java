/*
 * Holds the state of an alert dialog built on a Window: its context, owning dialog, layout
 * resource ids read from the alert dialog style, and fields for the title, message, icon, list and
 * buttons that start empty. The constructor reads the styled attributes once and requests a window
 * feature on the dialog's delegate. resolveView decides which of two views becomes a section's
 * container, inflating ViewStubs as needed.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import app.weltalor.trial.R;

import java.lang.ref.WeakReference;

public final class AlertDialogController {
    public CharSequence title;

    public final Context context;
    public final DialogInterface2 dialog;
    public final Window window;
    public final int layoutId;
    public final int listLayoutId;
    public final int buttonLayoutId;
    public final int iconLayoutId;

    public NestedScrollView scrollView;

    public View customView;
    public AlertController$RecycleListView listView;
    public ListAdapter listAdapter;
    public int checkedItem = -1;
    public Drawable icon;
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;

    public final boolean showTitle;

    public final DialogClickHandler handler;
    /**
     * Holds the dialog only through a WeakReference, so this field alone does not keep the dialog
     * from being garbage collected.
     */
    public final WeakDialogRef dialogRef;

    public AlertDialogController(Context context, DialogInterface2 dialog, Window window) {
        this.handler = new DialogClickHandler(1, this);

        this.context = context;
        this.dialog = dialog;
        this.window = window;
        WeakDialogRef ref = new WeakDialogRef();
        ref.reference = new WeakReference<>(dialog);
        this.dialogRef = ref;

        // Attributes come from the theme's alertDialogStyle. Unset resource ids read as 0, and
        // showTitle defaults to true. Every read must come before recycle.
        TypedArray a = context.obtainStyledAttributes(null,
                AlertDialogStyleable.ALERT_DIALOG, R.attr.alertDialogStyle, 0);

        this.layoutId = a.getResourceId( 0, 0);
        a.getResourceId( 2, 0);
        this.listLayoutId = a.getResourceId( 4, 0);
        a.getResourceId( 5, 0);
        this.buttonLayoutId = a.getResourceId( 7, 0);
        this.iconLayoutId = a.getResourceId( 3, 0);
        this.showTitle = a.getBoolean( 6, true);

        a.getDimensionPixelSize( 1, 0);
        a.recycle();

        dialog.getDelegate().requestFeature(1);
    }

    /**
     * Parent wins when it is non-null, and fallback is then removed from its current ViewGroup so
     * only parent stays in the layout. With no parent, fallback is used. Either one is inflated
     * first if it is a ViewStub. Example: a null parent and a ViewStub fallback give the stub's
     * inflated view. Two nulls return null.
     */
    public static ViewGroup resolveView(View parent, View fallback) {
        if (parent == null) {
            if (fallback instanceof ViewStub) {
                return (ViewGroup) ((ViewStub) fallback).inflate();
            }
            return (ViewGroup) fallback;
        }
        if (fallback != null) {
            ViewParent parentView = fallback.getParent();
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).removeView(fallback);
            }
        }
        if (parent instanceof ViewStub) {
            return (ViewGroup) ((ViewStub) parent).inflate();
        }
        return (ViewGroup) parent;
    }
}
