/*
 * Marker interface that makes an implementation a Kotlin Function and adds no members of its own.
 */
package unnamed;

import kotlin.Function;

public interface FunctionMarker
 extends Function
{}
