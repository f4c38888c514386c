package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter that gives the row whose text equals the owner's current text a background in the
 * owner's base colour, with a ripple and state tint taken from the owner's state colours.
 */
public final class ColorStateArrayAdapter extends ArrayAdapter
{
    public final TintOwner owner;
    public ColorStateList rippleColors;
    public ColorStateList tintColors;

    public ColorStateArrayAdapter(TintOwner owner, Context context, int type, String [] array)
    {
        super(context, type, array);
        this.owner = owner;
        updateColorStates();
    }

    public final void updateColorStates()
    {
        // The ripple shows only the owner's pressed colour, and every other state maps to 0, which
        // is transparent. It is null when the owner has no state colours.
        rippleColors = owner.stateColors != null ? new ColorStateList(new int [][] {
            {
                android.R.attr.state_pressed
            }, new int[0]
        }, new int[] {
                owner.stateColors.getColorForState(new int[] {
                    android.R.attr.state_pressed
                }, 0), 0
        }) : null;

        // A tint needs both a nonzero base colour and state colours; otherwise it is null.
        if (owner.baseColor != 0 && owner.stateColors != null)
        {
            int ai[] = {
                android.R.attr.state_selected, -android.R.attr.state_pressed
            };
            int ai1[] = {
                android.R.attr.state_hovered, -android.R.attr.state_pressed
            };
            int i = owner.stateColors.getColorForState(ai1, 0);
            // The first matching state set wins. Selected-not-pressed and hovered-not-pressed get
            // their state colour composited over the base colour, and any other state gets the
            // plain base colour.
            tintColors = new ColorStateList(new int [][] {
                ai, ai1, new int[0]
            }, new int[] {
                ColorBlend.composite(owner.stateColors.getColorForState(ai, 0), owner.baseColor), ColorBlend.composite(i, owner.baseColor), owner.baseColor
            });
            return;
        } else
        {
            tintColors = null;
            return;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View itemView = super.getView(i, view, viewgroup);
        if (itemView instanceof TextView)
        {
            TextView textview = (TextView)itemView;
            Drawable background = null;
            // Rows that don't match get a null background, so a recycled view loses an earlier
            // highlight.
            if (owner.getText().toString().contentEquals(textview.getText()) && owner.baseColor != 0)
            {
                background = new ColorDrawable(owner.baseColor);
                // A non-null ripple here implies state colours and a nonzero base colour, so
                // tintColors is non-null as well.
                if (rippleColors != null)
                {
                    background.setTintList(tintColors);
                    background = new RippleDrawable(rippleColors, background, null);
                }
            }
            textview.setBackground(background);
        }
        return itemView;
    }
}
