/*
 * Callback interface that receives one boolean flag when something changes.
 */
package unnamed;

public interface ChangeListener {
   void onChanged(boolean changed);
}
