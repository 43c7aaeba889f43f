package tasks;

import cz.welnorex.jizdnirady.activity.SmsTicketActivity;

/**
 * Runnables posted with a delay, the case chosen by a number: 14 is the SMS tickets screen's
 * refresh after scrolling has stopped.
 */
public final class DelayedRefreshTask implements Runnable {

    public final Object target;
    public final int id;

    public DelayedRefreshTask(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 14:
                ((SmsTicketActivity) target).onDelayedRefresh();
                break;
            default:
                throw new IllegalStateException("Unknown runnable " + id);
        }
    }
}
