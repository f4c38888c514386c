/*
 * Builds a popup menu whose content is inflated once in the constructor, from a horizontal or
 * vertical layout chosen by comparing the orientation argument to LinearLayout.HORIZONTAL. Each
 * addItem call stores the item, inflates a row view matching that orientation, hides its icon or
 * title when null, and inserts the row into the track container. The row's click listener gets the
 * item's add-order index and id. The inflated root goes to the inherited PopupWindow through
 * anchorView.
 */
package app.weltalor.dialogs.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.weltalor.trial.R;

import java.util.ArrayList;
import java.util.List;

public class ActionPopupWindow extends PopupBase implements PopupWindow.OnDismissListener {

    /**
     * Empty marker type. OptionClickListener casts any value stored in listener to
     * SinkMenuCallback.
     */
    public interface OnActionItemClickListener {
    }

    public ImageView upArrow;
    public LayoutInflater inflater;
    public ViewGroup trackContainer;
    public ImageView downArrow;

    public boolean dismissRequested;
    public ScrollView scroller;

    /**
     * Any value other than LinearLayout.HORIZONTAL selects the vertical layouts, both here and in
     * addItem.
     */
    public int orientation;

    public View rootView;
    public OnActionItemClickListener listener;

    public List<ActionItem> items = new ArrayList<>();

    public int animStyle;
    public int rootWidth = 0;
    /**
     * actionCount counts items only, while insertIndex counts every child added to trackContainer,
     * separators included; three horizontal items end with actionCount 3 and insertIndex 5.
     */
    public int actionCount;
    public int insertIndex;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public ActionPopupWindow(Context context, int orientation) {
        super(context);

        this.orientation = orientation;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run after inflater is assigned, because inflateLayout inflates through it.
        inflateLayout(this.orientation == LinearLayout.HORIZONTAL ? R.layout.popup_horizontal : R.layout.popup_vertical);

        animStyle = 5;
        actionCount = 0;

    }

    public void inflateLayout(int layout) {

        rootView = inflater.inflate(layout, null);

        trackContainer = rootView.findViewById(R.id.tracks);

        // arrow
        downArrow = rootView.findViewById(R.id.arrow_down);
        upArrow = rootView.findViewById(R.id.arrow_up);

        // scroller (the window containing the scrollbar)
        scroller = rootView.findViewById(R.id.scroller);

        // wrap the content in both directions
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // anchorView is reused to hold the content root; setContentView relies on popupWindow
        // already existing from the PopupBase constructor.
        anchorView = rootView;

        popupWindow.setContentView(anchorView);
    }

    /**
     * Add action item
     *
     * @param action {@link ActionItem}
     */
    public void addItem(ActionItem action) {
        items.add(action);
        String title = action.title;
        Drawable icon = action.icon;

        // inflate item view
        View container;
        if (this.orientation == LinearLayout.HORIZONTAL) {
            container = inflater.inflate(R.layout.popup_action_item_horizontal, null);
        } else {
            container = inflater.inflate(R.layout.popup_action_item_vertical, null);
        }

        final ImageView img = container.findViewById(R.id.iv_icon);
        TextView text = container.findViewById(R.id.tv_title);

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }
        // Captured before actionCount is incremented, so it equals this item's index in items,
        // since each call adds one item and increments once.
        final int actionTag = actionCount;

        //set listener on item
        container.setOnClickListener(new unnamed.OptionClickListener(this, actionTag, action.id));

        container.setFocusable(true);
        container.setClickable(true);

        // Separators go only between horizontal items and never before the first, so n items get
        // n-1 separators.
        if (this.orientation == LinearLayout.HORIZONTAL && actionCount != 0) {
            View separator = inflater.inflate(R.layout.popup_horiz_separator, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            separator.setLayoutParams(params);
            separator.setPadding(5, 0, 5, 0);

            trackContainer.addView(separator, insertIndex);
            insertIndex++;
        }

        // Adding at insertIndex rather than at the end keeps rows and separators in add order
        // after any children the layout already holds.
        trackContainer.addView(container, insertIndex);
        actionCount++;
        insertIndex++;
    }

    @Override
    public void onDismiss() {
    }
}
