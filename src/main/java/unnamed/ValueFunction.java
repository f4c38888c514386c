/*
 * Interface extending the raw Kotlin Function type without adding any methods.
 */
package unnamed;

import kotlin.Function;

public interface ValueFunction extends Function {
}
