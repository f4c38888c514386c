package unnamed;

import kotlin.Function;

/**
 * A marker interface that adds no members to kotlin.Function.
 */
public interface FunctionAlias extends Function
{
}
