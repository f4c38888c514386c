/*
 * An abstract base that always passes null to the BaseElement constructor.
 */
package unnamed;

public abstract class NullDefaultBase extends BaseElement {
    protected NullDefaultBase() {
        super(null);
    }
}
