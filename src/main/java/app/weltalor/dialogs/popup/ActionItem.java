package app.weltalor.dialogs.popup;

import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 *
 *
 */
public class ActionItem {

    /**
     * Action title.
     */
    public String title;

    /**
     * Action icon.
     */
    public Drawable icon;

    /**
     * Action identifier.
     */
    public int id;

    /**
     * Whether the popup stays open after this item is clicked.
     */
    public boolean keepOpen;


    /**
     * Constructor
     */
    public ActionItem() {
        // An id of -1 matches none of the action ids 0 to 6, so a click only closes the popup.
        // keepOpen stays false.
        this(-1, null, null);
    }


    /**
     * Constructor.
     *
     * @param icon Action icon
     */
    public ActionItem(int id, String title, Drawable icon) {
        // keepOpen is not set here, so every constructed item closes the popup on click until it
        // is changed.
        this.title = title;
        this.icon = icon;
        this.id = id;
    }
}
