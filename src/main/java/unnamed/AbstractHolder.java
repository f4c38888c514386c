package unnamed;

/**
 * Declares no members of its own, so everything comes from HolderBase.
 */
public abstract class AbstractHolder extends HolderBase
{
}
