package cz.welnorex.jizdnirady.crws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.time.LocalDateTime;
import java.util.ArrayList;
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
import cz.welnorex.stub.crws.CrwsStubServer;
import time.DateTimeValue;

/**
 * The timetable params and results against the CRWS stand-in server, reached through the app's
 * server-URL settings: connection search and paging, departures and a train's route, stop search,
 * delays, and an unknown stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class CrwsClientServerTest {

    private static final String COMB = "CZ";

    private static final TaskInterfaces.ITask TASK = new TaskInterfaces.ITask() {
        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void onTaskProgress(int progress, String msgKey) {
        }

        @Override
        public Bundle getProcessBundle() {
            return new Bundle();
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        CrwsStubServer.start(0, null);
        CrwsStubServer.setNow(LocalDateTime.of(2025, 3, 3, 6, 30));
    }

    @AfterClass
    public static void stopServer() {
        CrwsStubServer.stop();
    }

    /** The app state, pointed at the stand-in server as the server-URL settings screen does. */
    private static CrwsContext app() {
        CommonApplication state = CommonApplication.getInstance();
        CommonDb db = state.getCommonDb();
        db.setServerUrl(CrwsStubServer.getUrl());
        db.setServerUrlResources(CrwsStubServer.getUrl());
        db.applyServerUrls();
        return (CrwsContext) state;
    }

    @SuppressWarnings("unchecked")
    private static <R> R run(CrwsBase.CrwsParam param) {
        R result = (R) param.createResultUncached(app(), TASK);
        assertTrue(String.valueOf(((CrwsBase.ICrwsResult) result).getError()), ((CrwsBase.ICrwsResult) result).isValidResult());
        return result;
    }

    private static CrwsConnections.CrwsSearchConnectionsParam search(String from, String to) {
        return new CrwsConnections.CrwsSearchConnectionsParam(COMB, new CrwsPlaces.CrwsObjectName(from, false),
                new CrwsPlaces.CrwsObjectName(to, false), CrwsPlaces.CrwsObjectName.DEFAULT, new DateTimeValue(2025, 3, 3, 7, 0),
                true, 3, -1, -1, null, 0, null, 0);
    }

    private static String trainName(CrwsConnections.CrwsConnectionTrainInfo train) {
        CrwsTrains.CrwsTrainInfo info = train.getTrainData().getInfo();
        return info.getType() + " " + info.getNum1();
    }

    @Test
    public void searchFindsTheConnectionWithATransferAndPagingContinues() {
        CrwsConnections.CrwsSearchConnectionsResult result = run(search("Kuřim", "Olomouc, hlavní nádraží"));
        CrwsConnections.CrwsSearchConnectionInfo info = result.getInfo();
        assertEquals(CrwsEnums.CrwsExFunctionResult.OK, info.getResult());
        CrwsConnections.CrwsConnectionInfo first = info.getConnInfo().getConnections().get(0);
        assertEquals(2, first.getTrains().size());
        CrwsConnections.CrwsConnectionTrainInfo os = first.getTrains().get(0), r = first.getTrains().get(1);
        assertEquals("Os 4908", trainName(os));
        assertEquals("Brno, Hlavní nádraží", os.getArrStop().getStation().getName());
        assertEquals("R 805", trainName(r));
        assertEquals("Brno, Hlavní nádraží", r.getDepStop().getStation().getName());
        assertEquals(new DateTimeValue(2025, 3, 3, 7, 4).getMillis(), os.getDateTime1().getMillis());
        assertEquals(new DateTimeValue(2025, 3, 3, 8, 55).getMillis(), r.getDateTime2().getMillis());
        assertTrue(info.getConnInfo().getAllowNext());

        List<CrwsConnections.CrwsConnectionInfo> listed = info.getConnInfo().getConnections();
        CrwsConnections.CrwsConnectionInfo last = listed.get(listed.size() - 1);
        CrwsConnections.CrwsGetConnectionsPageResult page = run(new CrwsConnections.CrwsGetConnectionsPageParam(COMB,
                info.getHandle(), last.getId(), CrwsConnections.CrwsGetConnectionsPageParam.MODE_SEARCH_NEXT, 3, false));
        List<CrwsConnections.CrwsConnectionInfo> next = page.getInfo().getConnections();
        assertFalse(next.isEmpty());
        assertNotEquals(last.getId(), next.get(0).getId());
        assertTrue(next.get(0).getDepDateTime().getMillis() > last.getDepDateTime().getMillis());
    }

    @Test
    public void departuresComeInTimeOrderAndATrainShowsItsRoute() {
        CrwsDepartures.CrwsSearchDepartureTableResult result = run(new CrwsDepartures.CrwsSearchDepartureTableParam(COMB,
                new CrwsPlaces.CrwsObjectName("Vyškov, nádraží", false), Long.MIN_VALUE, true,
                new DateTimeValue(2025, 3, 3, 7, 0), "", 0));
        List<?> records = result.getInfo().getRecords();
        assertTrue(records.size() > 1);
        long previous = new DateTimeValue(2025, 3, 3, 7, 0).getMillis();
        CrwsDepartures.CrwsDepartureTrain rychlik = null;
        for (Object o : records) {
            CrwsDepartures.CrwsDepartureTrain record = (CrwsDepartures.CrwsDepartureTrain) o;
            assertTrue(record.getDateTime().getMillis() >= previous);
            previous = record.getDateTime().getMillis();
            if (rychlik == null && "R".equals(record.getInfo().getType()) && "Olomouc, hlavní nádraží".equals(record.getDestination()))
                rychlik = record;
        }
        assertEquals("803", rychlik.getInfo().getNum1());

        CrwsDepartures.CrwsGetTrainDataResult train = run(new CrwsDepartures.CrwsGetTrainDataParam(COMB, rychlik.getInfo().getTtIndex(),
                rychlik.getInfo().getTrain(), rychlik.getStation(), rychlik.getDateTime(), false, rychlik.getDelayQuery(), false, false));
        List<String> stops = new ArrayList<>();
        for (CrwsTrains.CrwsTrainRouteInfo stop : train.getInfo().getRoute())
            stops.add(stop.getStation().getName() + " " + CrwsUtils.formatTime(stop.getDepDateTimeValid()));
        assertEquals(List.of("Brno, Hlavní nádraží 06:30", "Brno, Židenice 06:36", "Vyškov, nádraží 07:03",
                "Prostějov, hlavní nádraží 07:37", "Olomouc, hlavní nádraží 07:55"), stops);
        assertEquals(2, train.getTripStopInd());
    }

    @Test
    public void stopSearchAndDelays() {
        CrwsAutocomplete.CrwsSearchTimetableObjectResult stops = run(new CrwsAutocomplete.CrwsSearchTimetableObjectParam(COMB, CrwsEnums.CrwsListId.STATIONS, "Prost", -1, -1, 5));
        assertEquals(1, stops.getItems().size());
        assertEquals("Prostějov, hlavní nádraží", CrwsPlaces.CrwsObjectName.getNameWithoutListId(stops.getItems().get(0).getItem().getName()));

        CrwsConnections.CrwsConnectionTrainInfo r = ((CrwsConnections.CrwsSearchConnectionsResult) run(search("Kuřim", "Olomouc, hlavní nádraží")))
                .getInfo().getConnInfo().getConnections().get(0).getTrains().get(1);
        CrwsStubServer.setDelay("805", 7);
        try {
            CrwsDelay.CrwsDelayQueryResult delay = run(new CrwsDelay.CrwsDelayQueryParam(COMB, r.getDelayQuery()));
            assertEquals("7", delay.getInfo().getInfo().get(0).getDelay());
        } finally {
            CrwsStubServer.setDelay("805", null);
        }
    }

    @Test
    public void unknownStopIsReportedAsTheFromError() {
        CrwsConnections.CrwsSearchConnectionsResult result = run(search("Atlantida", "Olomouc, hlavní nádraží"));
        int flags = result.getInfo().getResult();
        assertTrue((flags & CrwsEnums.CrwsExFunctionResult.FROM_ERROR) != 0);
        assertEquals(0, flags & CrwsEnums.CrwsExFunctionResult.TO_ERROR);
        assertTrue(result.getInfo().getConnInfo().getConnections().isEmpty());
    }
}
