/*
 * Runs the subclass's run() once until reset, and holds a pending action that fires when the
 * subclass calls complete(); once complete, further proceed calls run the pending action at once.
 */
package unnamed;

public abstract class DeferredRunnable implements Runnable {

    private static final byte BEFORE_RUN = 0;
    private static final byte RUNNING = 1;
    private static final byte COMPLETE = 2;

    private byte state = BEFORE_RUN;
    private Runnable pendingAction;

    public void start() {
        proceed(null);
    }

    /**
     * While RUNNING the call only records the action for complete() to run later; a null argument
     * keeps the earlier action.
     */
    public void proceed(Runnable pendingAction) {
        if (pendingAction != null) {
            this.pendingAction = pendingAction;
        }

        switch (state) {
            //when previous action executing
            case RUNNING:
                return;
            //when all previous action completed
            case COMPLETE:
                complete();
                return;
            case BEFORE_RUN:
            default:
                state = RUNNING;
                this.run();
        }
    }

    /**
     * Leaves pendingAction in place, so the next complete() still runs it.
     */
    public void reset() {
        state = BEFORE_RUN;
    }

    /**
     * The action is not cleared, so each proceed after completion runs it again.
     */
    public void complete() {
        if (pendingAction != null) {
            pendingAction.run();
        }
        state = COMPLETE;

    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

}
