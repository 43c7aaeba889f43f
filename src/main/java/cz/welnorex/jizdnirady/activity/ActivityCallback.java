package cz.welnorex.jizdnirady.activity;

/**
 * Work an activity hands to a later moment, the case chosen by a number: 0 starts the about
 * screen's scroll hint once its layout is measured.
 */
public class ActivityCallback implements Runnable {

    public final Object activity;
    public final int id;

    public ActivityCallback(Object activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 0:
                ((AboutActivity) activity).startScrollHintAnimation(false);
                break;
            default:
                throw new IllegalStateException("Unknown callback " + id);
        }
    }
}
