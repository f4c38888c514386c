/*
 * Unit of work: subclasses supply execute, while onCancelled does nothing unless overridden.
 */
package unnamed;

public abstract class Task
{
    public abstract void execute();
    public void onCancelled(){}
}
