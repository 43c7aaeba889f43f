/*
 * Drives a watched journey end to end. A connection is searched on CrwsStubServer, its detail and
 * auxiliary description are fetched, and the journey built from them is put into
 * WatchedJourneysDb. Putting it schedules an exact alarm, checked through Robolectric's
 * ShadowAlarmManager. The test then sets a delay on the stub, moves the device clock to the alarm
 * time and fires the alarm. It polls the notification until the delay shows, and then requires a
 * later alarm aimed at WatchedJourneysReceiver. Server, clock and URLs are set up before each
 * test, and the server is stopped after it.
 */
package cz.welnorex.jizdnirady.db;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import collect.ImmutableList;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsContext;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.Tasks;
import cz.welnorex.stub.crws.CrwsStubServer;
import time.DateTimeValue;

/**
 * A watched journey, added as the add-watched-journey screen adds it, sets the alarm for its first
 * alert; when the alarm fires the receiver asks the CRWS stand-in for the journey again, shows its
 * delay in the notification and sets the next exact alarm. The device's clock (Robolectric's, which
 * the app's classes read when instrumented) is the stand-in's set time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class, instrumentedPackages = {"cz.welnorex.jizdnirady.db", "cz.welnorex.jizdnirady.crws", "org.joda.time"})
public class WatchedJourneysTest {

    // Combination id used for every request and for the journey's stored search.
    private static final String COMB = "CZ";
    // Minutes before departure at which the first alert is due.
    private static final int LEAD = 5;
    // One moment shared by the stub's clock, the device clock and the search time.
    private static final LocalDateTime NOW = LocalDateTime.of(2025, 3, 3, 6, 30);

    private static final TaskInterfaces.ITask TASK = Tasks.task();

    @Before
    public void start() throws Exception {
        CrwsStubServer.start(0, null);
        CrwsStubServer.setNow(NOW);
        // The device clock is set to the same moment as the stub's, taking NOW in the system
        // default zone.
        SystemClock.setCurrentTimeMillis(NOW.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        CommonDb db = CommonApplication.getInstance().getCommonDb();
        db.setServerUrl(CrwsStubServer.getUrl());
        db.setServerUrlResources(CrwsStubServer.getUrl());
        db.applyServerUrls();
        // Lets the app's exact-alarm scheduling go ahead under Robolectric.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void stop() {
        CrwsStubServer.stop();
    }

    @Test
    public void alarmRefreshesTheDelayIntoTheNotificationAndSetsTheNextAlarm() throws Exception {
        CommonApplication app = CommonApplication.getInstance();
        CrwsContext crws = (CrwsContext) app;
        // The search time is NOW itself, built field by field.
        DateTimeValue at = new DateTimeValue(NOW.getYear(), NOW.getMonthValue(), NOW.getDayOfMonth(), NOW.getHour(), NOW.getMinute());
        CrwsConnections.CrwsSearchConnectionsResult result = (CrwsConnections.CrwsSearchConnectionsResult)
                new CrwsConnections.CrwsSearchConnectionsParam(COMB, new CrwsPlaces.CrwsObjectName("Brno, Úvoz", false),
                        new CrwsPlaces.CrwsObjectName("Brno, Česká", false), CrwsPlaces.CrwsObjectName.DEFAULT, at,
                        true, 10, -1, -1, null, 0, null, 0)
                        .createResultUncached(crws, TASK);
        assertTrue(String.valueOf(result.getError()), result.isValidResult());
        // The search handle is needed by both follow-up requests below.
        int handle = result.getInfo().getHandle();
        CrwsConnections.CrwsConnectionInfo picked = result.getInfo().getConnInfo().getConnections().get(0);
        // Fetches the picked connection in full through the price request, and its auxiliary
        // description next, both by handle and connection id.
        CrwsConnections.CrwsConnectionInfo info = ((CrwsConnections.CrwsGetConnectionWithPriceRequestResult)
                new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(COMB, handle, picked.getId(), false, false, null, false)
                        .createResultUncached(crws, TASK)).getInfo();
        String auxDesc = ((CrwsConnections.CrwsGetConnectionAuxDescResult)
                new CrwsConnections.CrwsGetConnectionAuxDescParam(COMB, handle, picked.getId())
                        .createResultUncached(crws, TASK)).getAuxDesc();
        // The first train's number; the delay is set on the stub under this number.
        String train = info.getTrains().get(0).getTrainData().getInfo().getNum1();

        // As FjDetailFragment.addToWatchedJourneys and AddWatchedJourneyClickListener do.
        FjParamsDb.FjParam fjParam = new FjParamsDb.FjParam(COMB, 0, new CrwsPlaces.CrwsTimetableObjectInfo("Brno, Úvoz"),
                new CrwsPlaces.CrwsTimetableObjectInfo("Brno, Česká"), null, at, false, null, new int[]{0, 0}, -1);
        // The journey is built with default options, then cloned with LEAD minutes before
        // departure as its alert lead.
        WatchedJourneysDb.WatchedJourney journey = new WatchedJourneysDb.WatchedJourney(info, auxDesc, fjParam, false, null,
                -1, -1, false, false, -1, 0L, true, 0, 0L, false, ImmutableList.of(), false)
                .cloneWtMinutesBeforeDepToAlert(LEAD, -1, false, false);
        // Storing the journey is what schedules its first alarm, checked next.
        app.getWatchedJourneysDb().put(journey, true);

        // The alarm is set for the first alert, LEAD minutes before departure; it fires then.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // With a LEAD of 5, the alarm is due 300000 ms before the connection's departure; a 7:10
        // departure, for example, gives 7:05.
        long firstAlert = info.getDepDateTime().getMillis() - LEAD * 60000L;
        assertEquals(firstAlert, alarm.getTriggerAtMs());
        // The delay must be set before the alarm fires, because the refresh reads it from the
        // stub.
        CrwsStubServer.setDelay(train, 7);
        // The clock moves to the alarm time, so the app sees the journey's alert as due.
        SystemClock.setCurrentTimeMillis(firstAlert);
        alarms.fireAlarm(alarm);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = "";
        // The refresh runs on a background thread: up to 15 s of polling (counted, as this class reads the set clock).
        for (int i = 0; i < 750 && !text.contains("+7 min"); i++) {
            Thread.sleep(20);
            // Runs work posted to the main thread, where the notification update from the
            // background refresh takes effect.
            shadowOf(getMainLooper()).idle();
            // Reads the notification with id 2000 and searches the delay text in its title and big
            // text together.
            Notification n = shadowOf(nm).getNotification(2000);
            if (n != null) {
                text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            }
        }
        assertTrue(text, text.contains("+7 min"));

        // The alarm queued now must be later than the first alert, so it is one set after the
        // refresh.
        alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > firstAlert);
        // The alarm's PendingIntent must target WatchedJourneysReceiver, so the next alert runs
        // the same refresh again.
        assertTrue(String.valueOf(shadowOf(alarm.operation).getSavedIntent()), WatchedJourneysDb.WatchedJourneysReceiver.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()));
    }
}
