package unnamed;

import kotlin.Function;

/**
 * Marker over kotlin.Function; it declares no method of its own.
 */
public interface VoidFunction extends Function {
}
