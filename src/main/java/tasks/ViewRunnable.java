package tasks;

import android.view.View;

/**
 * Runnables posted to a view, the case chosen by a number: 22 lays the view out again after its
 * padding changed.
 */
public final class ViewRunnable implements Runnable {

    public final View view;
    public final int id;

    public ViewRunnable(View view, int id) {
        this.view = view;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 22:
                view.requestLayout();
                break;
            default:
                throw new IllegalStateException("Unknown view runnable " + id);
        }
    }
}
