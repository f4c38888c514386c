package unnamed;

/**
 * Adds no members of its own to AbstractDefaultBase.
 */
public abstract class AbstractWidgetBase extends AbstractDefaultBase {
}
