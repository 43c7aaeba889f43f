package fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Fragment that holds back work until it can touch its activity and fragment manager: runWhenReady
 * runs the work at once when ready, else when the fragment is next resumed.
 */
public class DeferredRunFragment extends Fragment {

    private final ArrayList<Runnable> pendingRuns = new ArrayList<>();

    /** Attached to an activity and able to commit fragment transactions. */
    public boolean isReady() {
        return isAdded() && !isDetached() && !isRemoving() && !isStateSaved();
    }

    public void runWhenReady(Runnable runnable) {
        if (isReady()) {
            runnable.run();
        } else {
            pendingRuns.add(runnable);
        }
    }

    private void runPending() {
        // Each run may queue again when the fragment stops being ready meanwhile.
        while (!pendingRuns.isEmpty() && isReady()) {
            pendingRuns.remove(0).run();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        runPending();
    }

    @Override
    public void onResume() {
        super.onResume();
        runPending();
    }
}
