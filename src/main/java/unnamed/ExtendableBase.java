/*
 * An abstract subtype of BaseState that adds no members of its own.
 */
package unnamed;

public abstract class ExtendableBase extends BaseState {
}
