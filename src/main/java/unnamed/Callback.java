/*
 * Marker interface that makes a callback a Kotlin Function; it declares no members.
 */
package unnamed;

import kotlin.Function;

public interface Callback extends Function {
}
