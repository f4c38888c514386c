/*
 * Toggles two views from the selected spinner position: a container and a DiscreteSeekBar.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
   public final LinearLayout container;
   public final DiscreteSeekBar seekBar;

   public SpinnerSelectionListener(LinearLayout container, DiscreteSeekBar seekBar) {
      this.container = container;
      this.seekBar = seekBar;
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      // Positions 2 and 4 hide the container. Every other position shows it.
      if(position != 2 && position != 4) {
         container.setVisibility(View.VISIBLE);
      } else {
         container.setVisibility(View.GONE);
      }

      // Only position 3 shows the seek bar, so 3 shows both views, 2 and 4 hide both, and every
      // other position shows only the container.
      if(position == 3) {
         seekBar.setVisibility(View.VISIBLE);
      } else {
         seekBar.setVisibility(View.GONE);
      }

   }

   /**
    * Clearing the selection leaves both views as they were.
    */
   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
