package cz.welnorex.jizdnirady.activity;

/**
 * Restores the carrier filter's scroll position after its rows were rebuilt.
 */
public class RestoreScrollRunnable implements Runnable {
    private final AgenciesActivity activity;
    private final AgenciesActivity.SavedState state;

    public RestoreScrollRunnable(AgenciesActivity activity, AgenciesActivity.SavedState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        activity.scrollView.scrollTo(0, state.scrollPosition);
    }
}
