/*
 * Interface extending Kotlin's Function type without adding any methods.
 */
package unnamed;

import kotlin.Function;

public interface CallbackFunction extends Function {
}
