/*
 * Opens the vehicles filter from the journey form of a launched app, reads its row labels,
 * unchecks one row and hands the filter's result back to MainActivity, then runs a search and
 * collects the train types of every listed connection. Robolectric does not run activities started
 * for a result, so the test builds VehiclesActivity from the recorded intent and delivers its
 * result intent itself. Row loading and the search are awaited with Tasks.waitFor until their
 * views are filled.
 */
package cz.welnorex.jizdnirady.activity;

import static cz.welnorex.jizdnirady.lib.task.Tasks.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.fragment.FjParamFragment;
import cz.welnorex.jizdnirady.fragment.FjResultFragment;
import cz.welnorex.jizdnirady.host.StartProgram;
import cz.welnorex.stub.crws.CrwsStubServer;
import time.DateTimeValue;

/**
 * The vehicles filter of the journey form: it lists the vehicles of the timetable from the offline
 * engine, and a search with fast trains unchecked finds only the other trains.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesFilterTest {

    private final StartProgram device = new StartProgram();

    @After
    public void stop() {
        device.stopServers();
    }

    @Test
    public void theFilterListsTheTimetablesVehiclesAndTheSearchKeepsToTheChecked() throws Exception {
        MainActivity main = (MainActivity) device.launch();
        // The stub server's clock and the stored timetable choice are set before any search is
        // made; idling then runs what the launch posted.
        CrwsStubServer.setNow(LocalDateTime.of(2025, 3, 3, 6, 30));
        CommonApplication.getInstance().getCommonDb().setTtId("ALL", 5);
        shadowOf(getMainLooper()).idle();
        FjParamFragment form = (FjParamFragment) main.findTab(MainActivity.TAB_JOURNEYS);

        form.requireView().findViewById(R.id.btn_vehicles).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VehiclesActivity.class.getName(), started.intent.getComponent().getClassName());
        VehiclesActivity filter = Robolectric.buildActivity(VehiclesActivity.class, started.intent).setup().get();
        ViewGroup rows = filter.findViewById(R.id.root_content);
        // The rows are not present right after setup, so the test polls until the list has
        // children.
        waitFor(() -> rows.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        // The vehicles of the timetable "ALL" in the offline data, all checked with no filter set.
        assertEquals(List.of("Vlaky", "Rychlíky", "Autobusy", "MHD"), names);
        assertTrue(filter.checkBoxes.get(1).isChecked());

        // Row index 1 is the second label, asserted checked just above; clicking it unchecks that
        // row, and OK must finish the filter.
        rows.getChildAt(1).performClick();
        filter.findViewById(R.id.btn_ok).performClick();
        assertTrue(filter.isFinishing());
        // The filter's result intent is passed to MainActivity by hand as a RESULT_OK reply to the
        // recorded request.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // Brno, Hlavní nádraží - Brno, Židenice: a stopping train at :15 and a fast train (R) at :30.
        form.setFromName(false, new CrwsPlaces.CrwsObjectName("Brno, Hlavní nádraží", false), false);
        form.setToName(false, new CrwsPlaces.CrwsObjectName("Brno, Židenice", false));
        form.setDateTime(true, new DateTimeValue(2025, 3, 3, 7, 0), false);
        form.searchButton.performClick();
        // The wait needs the result fragment, its adapter and more than one item before the types
        // are read.
        waitFor(() -> main.getVisibleFragment() instanceof FjResultFragment
                && ((FjResultFragment) main.getVisibleFragment()).adapter != null
                && ((FjResultFragment) main.getVisibleFragment()).adapter.getCount() > 1);

        FjResultFragment result = (FjResultFragment) main.getVisibleFragment();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < result.adapter.getCount(); i++) {
            Object item = result.adapter.getItem(i);
            // Only CrwsConnectionInfo items are connections; other adapter items are skipped, and
            // each connection adds the type of each of its trains.
            if (item instanceof CrwsConnections.CrwsConnectionInfo) {
                for (CrwsConnections.CrwsConnectionTrainInfo train : ((CrwsConnections.CrwsConnectionInfo) item).getTrains()) {
                    types.add(train.getTrainData().getInfo().getType());
                }
            }
        }
        // The list must not be empty, must hold an Os train and must hold no R train, with the
        // whole list in each failure message.
        assertFalse(types.isEmpty());
        assertTrue(types.toString(), types.contains("Os"));
        assertFalse(types.toString(), types.contains("R"));
    }
}
