package actions;

import cz.welnorex.jizdnirady.activity.RegionalTicketsActivity;

/**
 * Runnables posted by the screens, the case chosen by a number: 18 shows the regional tickets
 * screen's region hint.
 */
public final class ActivityAction implements Runnable {

    public final Object target;
    public final int id;

    public ActivityAction(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 18:
                ((RegionalTicketsActivity) target).onRegionHint();
                break;
            default:
                throw new IllegalStateException("Unknown runnable " + id);
        }
    }
}
