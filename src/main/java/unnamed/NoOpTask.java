/*
 * Task that does nothing and always reports success, so its children run.
 */
package unnamed;

public class NoOpTask extends AbstractTask{
    @Override
    public boolean execute() {
        return true;
    }
}
