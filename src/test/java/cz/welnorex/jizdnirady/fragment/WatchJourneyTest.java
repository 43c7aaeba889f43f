package cz.welnorex.jizdnirady.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.activity.AddWatchedJourneyActivity;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.host.StartProgram;

/**
 * Watching a connection from the start, as the start command joins the screens: the search, the
 * connection detail's "Watch connection", the system's notification permission, the watch settings,
 * the notification, and the connection detail opened from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WatchJourneyTest {

    private StartProgram device;

    @Before
    public void start() throws Exception {
        device = new StartProgram();
        device.launch();
        // the journey form asks for the location at the first start: the user declines
        device.command("deny");
    }

    @After
    public void stop() {
        device.stopServers();
    }

    /** The shade's position (from 1) of the watched journey's notification, 0 while there is none. */
    private int watchNotification() {
        for (int i = 0; i < device.notifications().size(); i++) {
            if (String.valueOf(device.notifications().get(i).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Kuřim, nádraží")) {
                return i + 1;
            }
        }
        return 0;
    }

    private boolean detailShown() {
        for (Fragment fragment : ((MainActivity) device.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FjDetailFragment && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aWatchedConnectionIsNotifiedAndOpensFromTheNotification() throws Exception {
        device.command("tap btn_from");
        device.command("type edit_text Kuřim");
        device.tapWhenShown("Kuřim, nádraží");
        device.command("tap btn_to");
        device.command("tap Olomouc, hlavní nádraží");
        // tomorrow at this time, so that the connection is still sold when its detail opens again
        device.command("tap btn_date_time");
        device.command("tap btn_plus_date");
        device.command("tap OK");
        device.command("tap btn_search");
        device.tapWhenShown("root_header");
        device.waitFor(() -> device.find("watched_journey", false) != null && price().length() > 0);
        String price = price();

        device.command("tap watched_journey");
        assertTrue(device.asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0].endsWith("POST_NOTIFICATIONS"));
        device.command("allow");
        assertTrue(device.top() instanceof AddWatchedJourneyActivity);
        device.command("tap chb_show_now");
        device.command("tap btn_ok");
        device.waitFor(() -> device.top() instanceof MainActivity && watchNotification() > 0);

        assertEquals(1, CommonApplication.getInstance().getWatchedJourneysDb().getItems().size());

        Activity watching = device.top();
        device.command("notification " + watchNotification());
        device.waitFor(() -> device.top() != watching && device.top() instanceof MainActivity && detailShown() && price().length() > 0);
        // no passengers stored yet: the detail prices the default passenger, as the search's detail did
        assertEquals(price, price());
    }

    /** The price on the shown detail's buy button. */
    private String price() {
        View view = device.find("tv_btn_price_value", false);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
