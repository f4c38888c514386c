/*
 * Exposes one shared, fixed table of twelve int values.
 */
package unnamed;

public abstract class ResourceAttrs {
   public static final int[] ATTRS = new int[]{16842948, 16842987, 16842993, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969284, 2130969649, 2130969724, 2130969735};
}
