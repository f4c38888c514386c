/*
 * Three sign values, declared as positive, neutral and negative in that order.
 */
package unnamed;

public enum Sign
{
	POSITIVE, NEUTRAL, NEGATIVE
}
