/*
 * Fans a change flag out, on the main thread, to every listener registered on the controller.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class ListenerBroadcaster implements ChangeListener {
   public final SavedStateController manager;

   public ListenerBroadcaster(SavedStateController manager) {
      this.manager = manager;
   }

   @Override
   public final void onChanged(boolean changed) {
      ConstantsHolder.assertMainThread();
      ArrayList<ChangeListener> listeners;
      synchronized(this.manager) {
         // The copy is taken under the controller's lock, so the set can change during dispatch
         // without concurrent modification; callbacks then run outside the lock.
         listeners = new ArrayList<>((HashSet<ChangeListener>) this.manager.listeners);
      }

      for (ChangeListener listener : listeners) {
         listener.onChanged(changed);
      }
   }
}
