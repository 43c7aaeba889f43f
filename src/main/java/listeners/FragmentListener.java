package listeners;

import androidx.fragment.app.Fragment;

/** The activity that shows the app's screen fragments one over another. */
public interface FragmentListener {

    /** Pushes the fragment over the current screen. */
    void showFragment(Fragment fragment);

    /** Closes the screen on top. */
    void closeFragment();
}
