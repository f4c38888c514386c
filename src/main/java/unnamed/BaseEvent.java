/*
 * Abstract cloneable event base that records the object it came from.
 */
package unnamed;

import java.util.EventObject;

public abstract class BaseEvent extends EventObject implements
      Cloneable {
   public BaseEvent(Object source) {
      super(source);
   }
}
