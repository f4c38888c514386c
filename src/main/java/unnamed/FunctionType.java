/*
 * Interface extending Kotlin's Function without adding any members.
 */
package unnamed;

import kotlin.Function;

public interface FunctionType extends Function {
}
