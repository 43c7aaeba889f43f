/*
 * Starts the app through its launcher intent with StartProgram and checks that it ends on a single
 * MainActivity whose visible fragment is FjParamFragment. The program's servers are stopped
 * afterwards whether or not the checks pass.
 */
package cz.welnorex.jizdnirady.host;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher intent goes through SplashActivity to MainActivity, which shows its first tab. */
    @Test
    public void launcherIntentReachesMainActivityWithFirstTab() throws Exception {
        StartProgram device = new StartProgram();
        try {
            Activity main = device.launch();
            assertEquals("MainActivity", main.getClass().getSimpleName());
            assertEquals(1, device.stack.size());
            String shown = null;
            // Keeps the name of the last visible fragment. If no fragment is visible, shown stays
            // null and the assertion below fails.
            for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    shown = fragment.getClass().getSimpleName();
                }
            }
            assertEquals("FjParamFragment", shown);
        } finally {
            device.stopServers();
        }
    }
}
