/*
 * Abstract subclass of AbstractDefaultBase that declares no members of its own.
 */
package unnamed;

public abstract class BaseFragmentResult extends AbstractDefaultBase {
}
