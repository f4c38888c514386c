/*
 * Abstract subclass of AbstractDefaultBase that adds no members of its own.
 */
package unnamed;

public abstract class AbstractPairSetupBase extends AbstractDefaultBase {
}
