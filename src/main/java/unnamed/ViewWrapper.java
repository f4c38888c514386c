/*
 * A final subclass that only inherits from BaseWrapper.
 */
package unnamed;

public final class ViewWrapper extends BaseWrapper {
}
