/*
 * Keeps selectedPlayers in step with checkable list rows. A row that becomes checked adds its
 * Player, and an unchecked row removes it.
 */
package app.weltalor.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.qualcomm.qce.allplay.controllersdk.Player;

import java.util.List;

public final class PlayerSelectionListener implements AdapterView.OnItemClickListener {
    public final List allPlayers;
    public final List selectedPlayers;

    public PlayerSelectionListener(final List allPlayerInstances, final List selectedPlayerInstances) {
        this.allPlayers = allPlayerInstances;
        this.selectedPlayers = selectedPlayerInstances;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        final List list = this.allPlayers;
        final List list2 = this.selectedPlayers;
        final boolean checked = ((CheckedTextView) view).isChecked();
        // Adapter positions are one ahead of allPlayers, so position 1 maps to index 0 and
        // position 3 to index 2.
        final Player value = (Player) list.get(n - 1);
        // A null entry leaves the selection unchanged; add does not check whether the player is
        // already present.
        if (value != null) {
            if (checked) {
                list2.add(value);
            }
            else {
                list2.remove(value);
            }
        }
    }
}
