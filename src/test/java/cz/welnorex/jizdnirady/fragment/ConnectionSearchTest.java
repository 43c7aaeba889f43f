package cz.welnorex.jizdnirady.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.host.StartProgram;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.stub.crws.CrwsStubServer;
import time.DateTimeValue;

/**
 * The connection search form of the home tab against the CRWS stand-in server: a search between
 * two stops opens the list of connections, and a search without a start is refused by the form.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSearchTest {

    private StartProgram device;
    private MainActivity main;
    private FjParamFragment form;

    @Before
    public void start() throws Exception {
        device = new StartProgram();
        main = (MainActivity) device.launch();
        CrwsStubServer.setNow(LocalDateTime.of(2025, 3, 3, 6, 30));
        // The timetable of the whole country in the offline data; the form takes it when it changes.
        CommonApplication.getInstance().getCommonDb().setTtId("ALL", 5);
        idle();
        form = (FjParamFragment) main.findTab(MainActivity.TAB_JOURNEYS);
        assertNotNull(form);
        assertEquals("ALL", form.combId);
    }

    @After
    public void stop() {
        device.stopServers();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        idle();
    }

    @Test
    public void searchBetweenTwoStopsShowsTheirConnections() throws Exception {
        form.setFromName(false, new CrwsPlaces.CrwsObjectName("Kuřim", false), false);
        form.setToName(false, new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false));
        form.setDateTime(true, new DateTimeValue(2025, 3, 3, 7, 0), false);
        form.searchButton.performClick();
        waitFor(() -> main.getVisibleFragment() instanceof FjResultFragment
                && ((FjResultFragment) main.getVisibleFragment()).listView != null
                && ((FjResultFragment) main.getVisibleFragment()).listView.getChildCount() > 0);

        assertTrue(String.valueOf(main.getVisibleFragment()), main.getVisibleFragment() instanceof FjResultFragment);
        FjResultFragment result = (FjResultFragment) main.getVisibleFragment();
        ListView list = result.listView;
        assertTrue(result.adapter.getCount() > 0);
        FjResultJourney first = (FjResultJourney) list.getChildAt(0);
        // Each row is a found connection from the searched place (the town's one stop) to the searched one.
        assertEquals("Kuřim, nádraží", first.getConnection().getDepStop().getStation().getName());
        assertEquals("Olomouc, hlavní nádraží", first.getConnection().getArrStop().getStation().getName());
        assertFalse(first.headerText.getText().toString().isEmpty());
        assertEquals("Kuřim", ((TextView) result.requireView().findViewById(R.id.txt_result_from)).getText().toString());
        // The search went to the history of the form.
        assertFalse(CommonApplication.getInstance().getFjParamsDb().getHistory().isEmpty());
    }

    @Test
    public void aSearchWithoutStartShowsTheFormsMessageAndStays() throws Exception {
        form.setToName(false, new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false));
        form.searchButton.performClick();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.fj_param_empty_from), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(String.valueOf(main.getVisibleFragment()), main.getVisibleFragment() instanceof FjParamFragment);
        assertEquals(View.VISIBLE, form.requireView().getVisibility());
    }
}
