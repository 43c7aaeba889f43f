/*
 * Runs timetable requests directly through the CRWS param classes against CrwsStubServer, with no
 * UI involved. The server is started once for the whole class with its clock fixed, so results
 * repeat from run to run and every test shares it. Any state a test changes on the server, such as
 * a train delay, must be reset before that test ends. Each request goes through run, which first
 * points the app's server URLs at the stub, then fails the test with the result's error text
 * unless the result is valid.
 */
package cz.welnorex.jizdnirady.crws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import java.time.LocalDateTime;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.Tasks;
import cz.welnorex.stub.crws.CrwsStubServer;
import time.DateTimeValue;

/**
 * The timetable params and results against the CRWS stand-in server, reached through the app's
 * server-URL settings: paging of a connection search, stop search, delays, and an unknown stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class CrwsClientServerTest {

    /**
     * Combination id passed to every param in this class.
     */
    private static final String COMB = "CZ";

    private static final TaskInterfaces.ITask TASK = Tasks.task();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed here, and getUrl later supplies the address the app is pointed at, so
        // no test hard-codes a port.
        CrwsStubServer.start(0, null);
        // Fixes the stub's current time, so the 7:00 search below sees the same departures on
        // every run.
        CrwsStubServer.setNow(LocalDateTime.of(2025, 3, 3, 6, 30));
    }

    @AfterClass
    public static void stopServer() {
        // Stops the shared server after the last test of the class.
        CrwsStubServer.stop();
    }

    /** The app state, pointed at the stand-in server as the server-URL settings screen does. */
    private static CrwsContext app() {
        // Called before every request, so a test never depends on whether another test changed the
        // URL settings; applyServerUrls is called after both setters.
        CommonApplication state = CommonApplication.getInstance();
        CommonDb db = state.getCommonDb();
        db.setServerUrl(CrwsStubServer.getUrl());
        db.setServerUrlResources(CrwsStubServer.getUrl());
        db.applyServerUrls();
        // The application object is cast to CrwsContext, the context that every
        // createResultUncached call here takes.
        return (CrwsContext) state;
    }

    /**
     * The caller's assignment picks the result type, hence the unchecked cast; a wrong target type
     * fails with a ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <R> R run(CrwsBase.CrwsParam param) {
        R result = (R) param.createResultUncached(app(), TASK);
        // The error becomes the assertion message, so a failed request shows why. isValidResult
        // does not cover an unknown stop, as the last test shows.
        assertTrue(String.valueOf(((CrwsBase.ICrwsResult) result).getError()), ((CrwsBase.ICrwsResult) result).isValidResult());
        return result;
    }

    /**
     * Always searches at 7:00 on the stub's day, with the remaining options left at their -1, null
     * and 0 values.
     */
    private static CrwsConnections.CrwsSearchConnectionsParam search(String from, String to) {
        return new CrwsConnections.CrwsSearchConnectionsParam(COMB, new CrwsPlaces.CrwsObjectName(from, false),
                new CrwsPlaces.CrwsObjectName(to, false), CrwsPlaces.CrwsObjectName.DEFAULT, new DateTimeValue(2025, 3, 3, 7, 0),
                true, 3, -1, -1, null, 0, null, 0);
    }

    @Test
    public void pagingContinuesAfterTheLastConnection() {
        // getAllowNext must be true, or a request for the next page would have nothing to
        // continue.
        CrwsConnections.CrwsSearchConnectionInfo info = ((CrwsConnections.CrwsSearchConnectionsResult) run(search("Kuřim", "Olomouc, hlavní nádraží"))).getInfo();
        assertTrue(info.getConnInfo().getAllowNext());
        List<CrwsConnections.CrwsConnectionInfo> listed = info.getConnInfo().getConnections();
        CrwsConnections.CrwsConnectionInfo last = listed.get(listed.size() - 1);
        // The handle ties the page request to the search just made, and the last listed
        // connection's id is the point from which MODE_SEARCH_NEXT continues.
        CrwsConnections.CrwsGetConnectionsPageResult page = run(new CrwsConnections.CrwsGetConnectionsPageParam(COMB,
                info.getHandle(), last.getId(), CrwsConnections.CrwsGetConnectionsPageParam.MODE_SEARCH_NEXT, 3, false));
        List<CrwsConnections.CrwsConnectionInfo> next = page.getInfo().getConnections();
        assertFalse(next.isEmpty());
        // The next page must neither repeat the last connection nor go back in time: its first
        // departure is strictly later.
        assertNotEquals(last.getId(), next.get(0).getId());
        assertTrue(next.get(0).getDepDateTime().getMillis() > last.getDepDateTime().getMillis());
    }

    @Test
    public void stopSearchAndDelays() {
        // The prefix "Prost" in the stations list must match exactly one stop; the list id is
        // stripped from its name before comparing.
        CrwsAutocomplete.CrwsSearchTimetableObjectResult stops = run(new CrwsAutocomplete.CrwsSearchTimetableObjectParam(COMB, CrwsEnums.CrwsListId.STATIONS, "Prost", -1, -1, 5));
        assertEquals(1, stops.getItems().size());
        assertEquals("Prostějov, hlavní nádraží", CrwsPlaces.CrwsObjectName.getNameWithoutListId(stops.getItems().get(0).getItem().getName()));

        // The second train of the first connection; its delay query is sent below.
        CrwsConnections.CrwsConnectionTrainInfo r = ((CrwsConnections.CrwsSearchConnectionsResult) run(search("Kuřim", "Olomouc, hlavní nádraží")))
                .getInfo().getConnInfo().getConnections().get(0).getTrains().get(1);
        // The stub is shared by the whole class, so the delay is cleared in finally even when the
        // assertion fails.
        CrwsStubServer.setDelay("805", 7);
        try {
            CrwsDelay.CrwsDelayQueryResult delay = run(new CrwsDelay.CrwsDelayQueryParam(COMB, r.getDelayQuery()));
            // The delay comes back as text, the 7 minutes set above.
            assertEquals("7", delay.getInfo().getInfo().get(0).getDelay());
        } finally {
            CrwsStubServer.setDelay("805", null);
        }
    }

    @Test
    public void savedConnectionKeepsItsRouteCoordinates() throws Exception {
        CrwsConnections.CrwsConnectionInfo found = ((CrwsConnections.CrwsSearchConnectionsResult) run(search("Kuřim", "Olomouc, hlavní nádraží")))
                .getInfo().getConnInfo().getConnections().get(0);
        // As SavedJourney and WatchedJourney store the connection and read it back.
        CrwsConnections.CrwsConnectionInfo saved = new CrwsConnections.CrwsConnectionInfo(new org.json.JSONObject(found.createJSON().toString()), true);
        // Compares the coordinates of the first route stop of the first train before and after the
        // JSON round trip; the non-empty check keeps the test from passing on two empty lists.
        CrwsTrains.CrwsTrainRouteInfo stop = found.getTrains().get(0).getTrainData().getRoute().get(0);
        assertFalse(stop.getCoors().isEmpty());
        assertEquals(stop.getCoors(), saved.getTrains().get(0).getTrainData().getRoute().get(0).getCoors());
    }

    @Test
    public void unknownStopIsReportedAsTheFromError() {
        // An unknown from-stop still gives a valid result, since run asserts validity; the failure
        // is reported in the result flags instead.
        CrwsConnections.CrwsSearchConnectionsResult result = run(search("Atlantida", "Olomouc, hlavní nádraží"));
        // The result is a bit set: FROM_ERROR must be set and TO_ERROR clear, so the flags blame
        // only the from-stop.
        int flags = result.getInfo().getResult();
        assertTrue((flags & CrwsEnums.CrwsExFunctionResult.FROM_ERROR) != 0);
        assertEquals(0, flags & CrwsEnums.CrwsExFunctionResult.TO_ERROR);
        assertTrue(result.getInfo().getConnInfo().getConnections().isEmpty());
    }
}
