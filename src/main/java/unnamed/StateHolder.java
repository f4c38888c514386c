/*
 * Immutable holder for a single ActionListener reference.
 */
package unnamed;

public final class StateHolder {
   public final ActionListener state;

   public StateHolder(ActionListener state) {
      this.state = state;
   }
}
