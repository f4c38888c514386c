/*
 * Declares an abstract base type that adds no members to AbstractDefaultBase.
 */
package unnamed;

public abstract class BaseComponent extends AbstractDefaultBase {}
