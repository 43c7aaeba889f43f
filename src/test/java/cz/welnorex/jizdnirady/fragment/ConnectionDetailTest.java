/*
 * Runs MainActivity under Robolectric against CrwsStubServer and OrderingStubServer. It checks the
 * connection detail, its fare block, the train detail opened from it, a tip shown alongside the
 * detail, and the error path for an unknown connection. Each search goes directly through the CRWS
 * params, and its handle and connection id are then opened in an FjDetailFragment, so the fragment
 * loads the connection itself. Assertions wait on waitFor conditions, because the views fill only
 * after the detail's own request returns. Both servers start and stop around each test, and
 * MainActivity is rebuilt each time.
 */
package cz.welnorex.jizdnirady.fragment;

import static cz.welnorex.jizdnirady.lib.task.Tasks.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsContext;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.Tasks;
import cz.welnorex.jizdnirady.view.FjDetailTrip;
import cz.welnorex.stub.crws.CrwsStubServer;
import cz.welnorex.stub.ordering.OrderingStubServer;
import time.DateTimeValue;

/**
 * The connection detail and the train detail on MainActivity, against the CRWS stand-in server: a
 * connection found by a search is opened as the result list opens it, and one of its trains from
 * there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class ConnectionDetailTest {

    /**
     * Combination id for the search and the detail request.
     */
    private static final String COMB = "CZ";

    private static final TaskInterfaces.ITask TASK = Tasks.task();

    /**
     * The activity that shows the fragments, rebuilt before each test.
     */
    private MainActivity main;

    /** The stand-in servers up, the app pointed at them as the server-URL settings screen does, MainActivity shown. */
    @Before
    public void start() throws Exception {
        CrwsStubServer.start(0, null);
        // Fixed stub time, so the 7:00 search returns the same connections on every run.
        CrwsStubServer.setNow(LocalDateTime.of(2025, 3, 3, 6, 30));
        OrderingStubServer.start(0, null);
        CommonDb db = CommonApplication.getInstance().getCommonDb();
        db.setServerUrl(CrwsStubServer.getUrl());
        db.setServerUrlResources(CrwsStubServer.getUrl());
        // The ordering URL is set together with the CRWS ones, before applyServerUrls.
        db.setOrderingBaseUrl(OrderingStubServer.getUrl());
        db.applyServerUrls();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity's posted startup work finish before the test opens anything.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void stop() {
        CrwsStubServer.stop();
        OrderingStubServer.stop();
    }

    /** Searches Kuřim - Olomouc at 7:00 and opens the first connection's detail. */
    private FjDetailFragment openFirstConnection() {
        return openFirstConnection("Kuřim", "Olomouc, hlavní nádraží");
    }

    private FjDetailFragment openFirstConnection(String from, String to) {
        CrwsConnections.CrwsSearchConnectionsResult result = search(from, to);
        // Opens the first connection found, by the search's handle and that connection's id.
        return openConnection(result.getInfo().getHandle(), result.getInfo().getConnInfo().getConnections().get(0).getId());
    }

    private static CrwsConnections.CrwsSearchConnectionsResult search() {
        return search("Kuřim", "Olomouc, hlavní nádraží");
    }

    /**
     * Searches at 7:00 on the stub's day; the request runs on the calling thread through
     * createResultUncached and fails the test unless the result is valid.
     */
    private static CrwsConnections.CrwsSearchConnectionsResult search(String from, String to) {
        CrwsConnections.CrwsSearchConnectionsResult result = (CrwsConnections.CrwsSearchConnectionsResult)
                new CrwsConnections.CrwsSearchConnectionsParam(COMB, new CrwsPlaces.CrwsObjectName(from, false),
                        new CrwsPlaces.CrwsObjectName(to, false), CrwsPlaces.CrwsObjectName.DEFAULT,
                        new DateTimeValue(2025, 3, 3, 7, 0), true, 3, -1, -1, null, 0, null, 0)
                        .createResultUncached((CrwsContext) CommonApplication.getInstance(), TASK);
        assertTrue(String.valueOf(result.getError()), result.isValidResult());
        return result;
    }

    /** Opens a connection of a search result as the result list does. */
    private FjDetailFragment openConnection(int handle, int connId) {
        // The stored search of the detail always names the same two stops, whatever was searched;
        // the handle and id decide which connection loads.
        FjParamsDb.FjParam fjParam = new FjParamsDb.FjParam(COMB, 0, new CrwsPlaces.CrwsTimetableObjectInfo("Kuřim"),
                new CrwsPlaces.CrwsTimetableObjectInfo("Olomouc, hlavní nádraží"), null, new DateTimeValue(2025, 3, 3, 7, 0),
                false, null, new int[]{0, 0}, -1);
        // Requests the connection with its price by handle and id, passing midnight of the search
        // day as the last argument.
        FjDetailFragment.FjDetailActivityParam param = new FjDetailFragment.FjDetailActivityParam(
                new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(COMB, handle, connId,
                        false, false, null, false),
                null, fjParam, null, false, new DateTimeValue(2025, 3, 3, 0, 0));
        // The detail is shown as MainActivity's current fragment, and the caller then waits for it
        // to load.
        FjDetailFragment fragment = FjDetailFragment.newInstanceForTicket(false, null, null, false, param);
        main.showFragment(fragment);
        return fragment;
    }

    /**
     * Collects, depth first and in layout order, every view of the given type under root, root
     * included.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The trains shown at the centre page of each trip pager, in order. */
    private static List<FjDetailTrip> shownTrips(FjDetailFragment fragment) {
        List<FjDetailTrip> trips = new ArrayList<>();
        for (FjDetailTrip trip : find(fragment.requireView(), FjDetailTrip.class)) {
            // Keeps only views that hold a trip and are fully opaque; trip views with any other
            // alpha are not counted.
            if (trip.getTrip() != null && trip.rootLayout.getAlpha() == 1f) {
                trips.add(trip);
            }
        }
        return trips;
    }

    @Test
    public void detailShowsTheTrainsOfTheConnection() throws Exception {
        FjDetailFragment fragment = openFirstConnection();
        // The condition requires both that the view exists and that both trains of the connection
        // are shown.
        waitFor(() -> fragment.getView() != null && shownTrips(fragment).size() == 2);

        List<FjDetailTrip> trips = shownTrips(fragment);
        assertEquals(2, trips.size());
        // The first train is 4908, from Kuřim to Brno, Hlavní nádraží, and the second is 805,
        // onward from that same station.
        assertTrue(trips.get(0).vehicleName.getText().toString(), trips.get(0).vehicleName.getText().toString().contains("4908"));
        assertTrue(trips.get(0).depStop.getText().toString().startsWith("Kuřim"));
        assertTrue(trips.get(0).arrStopText.getText().toString().startsWith("Brno, Hlavní nádraží"));
        assertTrue(trips.get(1).vehicleName.getText().toString(), trips.get(1).vehicleName.getText().toString().contains("805"));
        assertTrue(trips.get(1).depStop.getText().toString().startsWith("Brno, Hlavní nádraží"));
    }

    @Test
    public void theFareBlockNamesTheTariffOfEachSection() throws Exception {
        // the metro is not sold in the app: the detail shows its fare by sections
        List<String> tariffs = fareRows(openFirstConnection("Praha, Florenc", "Praha, Smíchovské nádraží"), R.string.fj_detail_price_tariff);
        // The metro connection must have fare rows, and none of them may show an empty tariff.
        assertFalse(tariffs.isEmpty());
        assertFalse(tariffs.contains(""));
        main.closeFragment(); // the next detail takes its place (the task results go by the fragment's tag)

        // Bus 40 + R 805 (sold in the app) + Tram 2: the bus's section, ending where R 805 departs, is shown too
        FjDetailFragment brno = openFirstConnection("Brno, Zvonařka", "Olomouc, Horní náměstí");
        // Two rows, one each for the bus and tram sections, each priced at 25 Kč; R 805 has no row
        // of its own.
        assertEquals(List.of("Dopravní podnik Brno a.s.", "Dopravní podnik Olomouc a.s."), fareRows(brno, R.string.fj_detail_price_tariff));
        assertEquals(List.of("25 Kč", "25 Kč"), fareRows(brno, R.string.fj_detail_price_price));
    }

    /** The values of the fare block's rows with this caption, once the detail has its connection (till then the block shows, empty). */
    private List<String> fareRows(FjDetailFragment fragment, int caption) throws InterruptedException {
        // Waits for connectionInfo rather than for the view, since the rows are filled from it.
        waitFor(() -> fragment.connectionInfo != null);
        List<String> values = new ArrayList<>();
        // Rows are matched by caption text against the string resource, so each caption yields its
        // own values in row order.
        for (int i = 0; i < fragment.fareRoot.getChildCount(); i++) {
            View row = fragment.fareRoot.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_caption)).getText().toString().equals(main.getString(caption))) {
                values.add(((TextView) row.findViewById(R.id.txt_value)).getText().toString());
            }
        }
        return values;
    }

    @Test
    public void trainDetailShowsTheRouteOfTheTappedTrain() throws Exception {
        FjDetailFragment detail = openFirstConnection();
        waitFor(() -> detail.getView() != null && shownTrips(detail).size() == 2);
        // Tapping the second train, 805, opens its train detail.
        shownTrips(detail).get(1).performClick();
        // Waits until the train detail is visible and its train result has arrived, since the stop
        // rows are built from that result.
        waitFor(() -> main.getVisibleFragment() instanceof TripDetailFragment
                && ((TripDetailFragment) main.getVisibleFragment()).tripState != null
                && ((TripDetailFragment) main.getVisibleFragment()).tripState.getOptTrainResult() != null);

        Fragment visible = main.getVisibleFragment();
        assertTrue(String.valueOf(visible), visible instanceof TripDetailFragment);
        TripDetailFragment trip = (TripDetailFragment) visible;
        ViewGroup stops = trip.requireView().findViewById(R.id.root_stops);
        int routeSize = trip.tripState.getOptTrainResult().getInfo().getRoute().size();
        // There must be one stop row for each route stop of the result.
        assertEquals(routeSize, stops.getChildCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stops.getChildCount(); i++) {
            names.add(((TextView) stops.getChildAt(i).findViewById(R.id.txt_stop)).getText().toString());
        }
        // The route must include both ends of the 805 leg used in this connection.
        assertTrue(names.toString(), names.contains("Brno, Hlavní nádraží"));
        assertTrue(names.toString(), names.contains("Olomouc, hlavní nádraží"));
        assertTrue(((TextView) trip.requireView().findViewById(R.id.txt_veh_name)).getText().toString().contains("805"));
    }

    @Test
    public void theWatchTipGoesWithTheConnectionDetail() throws Exception {
        FjDetailFragment detail = openFirstConnection();
        waitFor(() -> detail.getView() != null && shownTrips(detail).size() == 2);
        // The tip view is looked up on MainActivity, so the same view is checked across fragment
        // changes.
        View tip = main.findViewById(R.id.tip_root);
        assertTrue(tip.isShown());

        shownTrips(detail).get(1).performClick();
        waitFor(() -> main.getVisibleFragment() instanceof TripDetailFragment);
        // The tip is hidden while the train detail is on top.
        assertFalse(tip.isShown());

        // Closing the train detail returns to the same detail instance, and the tip must show
        // again.
        main.closeFragment();
        waitFor(() -> main.getVisibleFragment() == detail);
        assertTrue(tip.isShown());
    }

    @Test
    public void aConnectionTheServerNoLongerHasClosesTheDetailWithAnError() throws Exception {
        CrwsConnections.CrwsSearchConnectionsResult result = search();
        // A handle 1000 above the one the search returned, so the request for connection 1 fails.
        FjDetailFragment detail = openConnection(result.getInfo().getHandle() + 1000, 1);
        // the detail is added first, then closed with the error's toast
        waitFor(() -> ShadowToast.getLatestToast() != null && !detail.isAdded());

        // Once closed, the detail is no longer added, and no other FjDetailFragment is visible in
        // its place.
        assertTrue(!detail.isAdded());
        assertTrue(String.valueOf(main.getVisibleFragment()), !(main.getVisibleFragment() instanceof FjDetailFragment));
        assertTrue(ShadowToast.getLatestToast() != null);
    }
}
