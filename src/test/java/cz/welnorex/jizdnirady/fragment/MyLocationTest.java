package cz.welnorex.jizdnirady.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.host.StartProgram;

/**
 * "My location" from the start: with a fix near Brno, hlavní nádraží the departures form takes the
 * nearest stop and lists its departures; a journey search from "my location", started after the to
 * picker while no fix is held, waits for the fix and then runs; with a fix worse than 200 m, Skip in
 * the waiting dialog runs it with that fix.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

    private final StartProgram device = new StartProgram();

    @After
    public void stop() {
        device.stopServers();
    }

    private Object visible() {
        return ((MainActivity) device.top()).getVisibleFragment();
    }

    @Test
    public void theNearestStopsDeparturesAndAJourneyFromMyLocation() throws Exception {
        device.launch();
        device.command("allow");
        device.command("location 49.1910 16.6130");
        device.command("wait 1000");

        device.command("tap tab_departures");
        device.waitFor(() -> device.find("Brno, Hlavní nádraží", false) != null);
        device.command("tap btn_search");
        device.waitFor(() -> visible() instanceof FdResultFragment && device.find("txt_time", false) != null);
        assertEquals("Brno, Hlavní nádraží", ((FdResultFragment) visible()).stopNameText.getText().toString());

        device.command("back");
        device.command("tap tab_journeys");
        device.waitFor(() -> ((TextView) device.find("btn_from", false)).getText().toString().startsWith("My location"));
        device.command("tap btn_to");
        device.tapWhenShown("Brno, Zvonařka");
        device.command("tap btn_search");
        device.waitFor(() -> visible() instanceof FjResultFragment && ((FjResultFragment) visible()).adapter.getCount() > 0);
    }

    @Test
    public void skipSearchesWithALessAccurateFix() throws Exception {
        device.launch();
        device.command("allow");
        device.command("location 49.1910 16.6130 500");
        device.command("wait 1000");
        device.command("tap btn_to");
        device.command("type edit_text Olomouc");
        device.tapWhenShown("Olomouc, hlavní nádraží");
        device.command("tap btn_search");
        device.command("tap tv_waiting_for_location_skip");
        device.waitFor(() -> visible() instanceof FjResultFragment && ((FjResultFragment) visible()).adapter.getCount() > 0);
    }
}
