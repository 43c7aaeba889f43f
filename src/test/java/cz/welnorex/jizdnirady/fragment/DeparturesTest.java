/*
 * Each test launches the app, fixes the CrwsStubServer clock, sets the offline timetable id and
 * selects the departures tab before taking its FdParamFragment. search() fills the stop field and
 * presses the form's button, and board() adds the wait for a laid-out result list. The tests then
 * read the result fragment's adapter, list and views, or the activity started for a result. The
 * private waitFor() pumps the main looper exactly as in the connection search test, and stop()
 * shuts the servers after every test.
 */
package cz.welnorex.jizdnirady.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.util.ActivityResults;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.AcActivity;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsDepartures;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.host.StartProgram;
import cz.welnorex.stub.crws.CrwsStubServer;
import time.DateTimeValue;

/**
 * The departures tab against the CRWS stand-in server: the departures of a stop, from the server's
 * "now" on, and the route of the train of one of them; an unknown stop sends the user back to the
 * place picker with the form's message.
 */
@RunWith(RobolectricTestRunner.class)
public class DeparturesTest {

    /**
     * The result header must show this exact spelling, since the board test compares it verbatim.
     */
    private static final String STOP = "Brno, Hlavní nádraží";

    private StartProgram device;
    private MainActivity main;
    private FdParamFragment form;

    @Before
    public void start() throws Exception {
        device = new StartProgram();
        main = (MainActivity) device.launch();
        CrwsStubServer.setNow(LocalDateTime.of(2025, 3, 3, 6, 30));
        CommonApplication.getInstance().getCommonDb().setTtId("ALL", 5);
        // Selecting the tab before the idle makes its fragment exist, so findTab below returns it.
        main.selectTab(MainActivity.TAB_DEPARTURES);
        idle();
        form = (FdParamFragment) main.findTab(MainActivity.TAB_DEPARTURES);
        assertNotNull(form);
    }

    @After
    public void stop() {
        device.stopServers();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Up to 30000 ms of real time, sleeping 20 ms and advancing the looper's clock 50 ms per
     * round, so at most 1500 rounds and 75 s of looper time.
     */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Also runs after a timeout, which leaves a condition that never held to the caller's
        // assertions.
        idle();
    }

    /** Searches the departures of the stop "now" with the form's own button. */
    private void search(String stop) {
        form.setFromPlace(false, new CrwsPlaces.CrwsObjectName(stop, false));
        // The button is found by its view id inside the form's own layout.
        form.requireView().findViewById(R.id.btn_search).performClick();
    }

    /**
     * Searches STOP and returns the result fragment only once its list has laid-out rows.
     */
    private FdResultFragment board() throws InterruptedException {
        search(STOP);
        waitFor(() -> main.getVisibleFragment() instanceof FdResultFragment
                && ((FdResultFragment) main.getVisibleFragment()).listView.getChildCount() > 0);
        Fragment visible = main.getVisibleFragment();
        assertTrue(String.valueOf(visible), visible instanceof FdResultFragment);
        return (FdResultFragment) visible;
    }

    @Test
    public void departuresOfAStopAreListedInTimeOrder() throws Exception {
        FdResultFragment result = board();

        assertEquals(STOP, result.stopNameText.getText().toString());
        int count = result.departuresAdapter.getCount();
        assertTrue(count > 1);
        // Starting from the server clock set in start(), the first departure must not be earlier
        // than that "now", and each later one not earlier than the one before it.
        long previous = new DateTimeValue(2025, 3, 3, 6, 30).getMillis();
        for (int i = 0; i < count; i++) {
            CrwsDepartures.CrwsDepartureTrain departure = result.departuresAdapter.getItem(i);
            // On failure the message names the row index and its time.
            assertTrue(i + ": " + departure.getDateTime(), departure.getDateTime().getMillis() >= previous);
            previous = departure.getDateTime().getMillis();
        }
        // The board went to the tab's history.
        assertFalse(CommonApplication.getInstance().getFdParamsDb().getHistory().isEmpty());
    }

    @Test
    public void openingADepartureShowsTheRouteOfItsTrain() throws Exception {
        FdResultFragment result = board();
        // Kept before the click, so its train can be compared with the one whose route opens.
        CrwsDepartures.CrwsDepartureTrain first = result.departuresAdapter.getItem(0);

        // Clicks the first laid-out row at position 0 as a user tap would, with id 0.
        result.listView.performItemClick(result.listView.getChildAt(0), 0, 0);
        // The route is loaded once tripState holds the train result; the fragment alone can appear
        // earlier.
        waitFor(() -> main.getVisibleFragment() instanceof TripDetailFragment
                && ((TripDetailFragment) main.getVisibleFragment()).tripState != null
                && ((TripDetailFragment) main.getVisibleFragment()).tripState.getOptTrainResult() != null);

        Fragment visible = main.getVisibleFragment();
        assertTrue(String.valueOf(visible), visible instanceof TripDetailFragment);
        TripDetailFragment trip = (TripDetailFragment) visible;
        // The train of the clicked departure must be the one whose route is shown.
        assertEquals(first.getInfo().getTrain(), trip.tripState.getOptTrainResult().getInfo().getInfo().getTrain());
        ViewGroup stops = trip.requireView().findViewById(R.id.root_stops);
        List<String> names = new ArrayList<>();
        // Collects the name shown in each stop row of the route, in display order.
        for (int i = 0; i < stops.getChildCount(); i++) {
            names.add(((TextView) stops.getChildAt(i).findViewById(R.id.txt_stop)).getText().toString());
        }
        assertTrue(names.toString(), names.contains(STOP));
        assertTrue(names.toString(), names.contains(first.getDestination()));
        // The searched stop comes before the destination, so the route is listed in travel order.
        assertTrue(names.toString(), names.indexOf(STOP) < names.indexOf(first.getDestination()));
    }

    @Test
    public void anUnknownStopReopensThePickerWithTheFormsMessage() throws Exception {
        ShadowActivity shadow = shadowOf(main);
        search("Nowhere at all");
        // peek leaves the intent in place, so the get below still finds it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertNotNull(picker);
        assertEquals(AcActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's parameters travel as a parcelable under AcActivity.CLASS_NAME.
        AcActivity.AcActivityParam param = picker.intent.getParcelableExtra(AcActivity.CLASS_NAME);
        // The expected toast is the "place does not exist" string with its ^d^ placeholder
        // replaced by the "from" label.
        assertEquals(main.getString(R.string.fj_param_err_place_not_existing).replace("^d^", main.getString(R.string.fj_param_from)), param.toastText);
        assertTrue(String.valueOf(main.getVisibleFragment()), main.getVisibleFragment() instanceof FdParamFragment);
        // A refused search must leave the departures history empty.
        assertTrue(CommonApplication.getInstance().getFdParamsDb().getHistory().isEmpty());

        // The stop picked there comes back to the form (its request 1000; the activity-level code is
        // AndroidX's own) and the search runs again with it.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(ActivityResults.RESULT_PARCELABLE_KEY,
                new AcActivity.AcActivityResult(param, new CrwsPlaces.CrwsObjectName(STOP, false), 0, 0, false)));
        // Once the picked stop is back in the form, the search runs again and the results are
        // shown.
        waitFor(() -> main.getVisibleFragment() instanceof FdResultFragment);
        assertTrue(String.valueOf(main.getVisibleFragment()), main.getVisibleFragment() instanceof FdResultFragment);
    }
}
