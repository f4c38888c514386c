/*
 * Lets subclasses be built with no arguments by passing null, null and zero upward.
 */
package unnamed;

public abstract class AbstractBaseEntry extends EntryBase implements EntryContract {

	protected AbstractBaseEntry() {
		super(null, null, 0);
	}

}
