/*
 * Tests the map of a connection, reached the way a user reaches it. The test launches the main
 * activity, fills the journeys form through its fragment and starts a search. It waits for
 * results, opens the first connection's detail and clicks the map menu item. It starts
 * JourneyMapActivity from the intent that click produced and checks the map's markers and route
 * line. The servers the device started are stopped after the test.
 */
package cz.welnorex.jizdnirady.activity;

import static cz.welnorex.jizdnirady.lib.task.Tasks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.model.Marker;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.fragment.FjDetailFragment;
import cz.welnorex.jizdnirady.fragment.FjParamFragment;
import cz.welnorex.jizdnirady.fragment.FjResultFragment;
import cz.welnorex.jizdnirady.host.StartProgram;
import cz.welnorex.stub.crws.CrwsStubServer;
import time.DateTimeValue;

/**
 * The map of a connection, as a user reaches it: search, a connection of the results, its detail,
 * the detail's map.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyMapTest {

    /**
     * A new device per test instance; launch() in the test starts it and its servers.
     */
    private final StartProgram device = new StartProgram();

    @After
    public void stop() {
        device.stopServers();
    }

    @Test
    public void mapOfAConnectionFromTheResultsShowsItsStopsAndRoute() throws Exception {
        MainActivity main = (MainActivity) device.launch();
        // The stub server's clock is set half an hour before the 07:00 search, so the searched
        // connections lie ahead of it.
        CrwsStubServer.setNow(LocalDateTime.of(2025, 3, 3, 6, 30));
        FjParamFragment form = (FjParamFragment) main.findTab(MainActivity.TAB_JOURNEYS);
        form.setFromName(false, new CrwsPlaces.CrwsObjectName("Kuřim, nádraží", false), false);
        form.setToName(false, new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false));
        form.setDateTime(true, new DateTimeValue(2025, 3, 3, 7, 0), false);
        form.searchButton.performClick();
        // Waits until the results fragment is shown with at least one row laid out, since the
        // search runs asynchronously.
        waitFor(() -> main.getVisibleFragment() instanceof FjResultFragment
                && ((FjResultFragment) main.getVisibleFragment()).listView.getChildCount() > 0);
        FjResultFragment results = (FjResultFragment) main.getVisibleFragment();
        // Taps the first row, position 0 with id 0, which opens that connection's detail.
        results.listView.performItemClick(results.listView.getChildAt(0), 0, 0);
        waitFor(() -> main.getVisibleFragment() instanceof FjDetailFragment
                && ((FjDetailFragment) main.getVisibleFragment()).connectionInfo != null);

        // Robolectric records the activity the menu item starts instead of opening it, so the
        // intent is read back below.
        shadowOf(main).clickMenuItem(R.id.map);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(JourneyMapActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent so the map screen gets the same extras the tap passed it.
        JourneyMapActivity map = Robolectric.buildActivity(JourneyMapActivity.class, intent).setup().get();
        // Waits until the map exists and has drawn at least one route line.
        waitFor(() -> map.map != null && !map.map.getPolylines().isEmpty());

        List<String> stops = new ArrayList<>();
        // Marker titles in the map's order, so the first and last are the ends of the journey.
        for (Marker marker : map.map.getMarkersInView()) {
            stops.add(marker.getTitle());
        }
        assertEquals("Kuřim, nádraží", stops.get(0));
        assertEquals("Olomouc, hlavní nádraží", stops.get(stops.size() - 1));
        assertTrue(stops.toString(), stops.contains("Brno, Hlavní nádraží"));
        // The route has at least one point per gap between stops; with 5 stops it needs 4 or more
        // points.
        assertTrue(map.map.getPolylines().get(0).getPoints().size() >= stops.size() - 1);
    }
}
