package cz.welnorex.jizdnirady.db;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.time.Duration;
import java.time.LocalDateTime;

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
 * A watched journey, added as the add-watched-journey screen adds it, is checked when the alarm
 * fires: the receiver asks the CRWS stand-in for the journey again, shows its delay in the
 * notification and sets the next exact alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class WatchedJourneysTest {

    private static final String COMB = "CZ";
    private static final int LEAD = 5;

    private static final TaskInterfaces.ITask TASK = Tasks.task();

    @Before
    public void start() throws Exception {
        CrwsStubServer.start(0, null);
        CommonDb db = CommonApplication.getInstance().getCommonDb();
        db.setServerUrl(CrwsStubServer.getUrl());
        db.setServerUrlResources(CrwsStubServer.getUrl());
        db.applyServerUrls();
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
        if (System.currentTimeMillis() % 60000 > 50000) {
            Thread.sleep(60000 - System.currentTimeMillis() % 60000 + 100);
        }
        LocalDateTime now = LocalDateTime.now();
        CrwsConnections.CrwsSearchConnectionsResult result = (CrwsConnections.CrwsSearchConnectionsResult)
                new CrwsConnections.CrwsSearchConnectionsParam(COMB, new CrwsPlaces.CrwsObjectName("Brno, Úvoz", false),
                        new CrwsPlaces.CrwsObjectName("Brno, Česká", false), CrwsPlaces.CrwsObjectName.DEFAULT,
                        new DateTimeValue(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute()),
                        true, 10, -1, -1, null, 0, null, 0)
                        .createResultUncached(crws, TASK);
        assertTrue(String.valueOf(result.getError()), result.isValidResult());

        // The alarm checks a journey on every fifth minute counted from its first alert: pick the
        // connection whose first alert (LEAD minutes before departure) falls on such a minute now.
        long minuteNow = (System.currentTimeMillis() - 1000) / 60000;
        CrwsConnections.CrwsConnectionInfo picked = null;
        for (CrwsConnections.CrwsConnectionInfo c : result.getInfo().getConnInfo().getConnections()) {
            long firstAlert = (c.getDepDateTime().getMillis() - LEAD * 60000L - 1000) / 60000;
            if (picked == null && (minuteNow - firstAlert) % 5 == 0) {
                picked = c;
            }
        }
        assertNotNull("no connection on the five-minute cycle", picked);
        int handle = result.getInfo().getHandle();
        CrwsConnections.CrwsConnectionInfo info = ((CrwsConnections.CrwsGetConnectionWithPriceRequestResult)
                new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(COMB, handle, picked.getId(), false, false, null, false)
                        .createResultUncached(crws, TASK)).getInfo();
        String auxDesc = ((CrwsConnections.CrwsGetConnectionAuxDescResult)
                new CrwsConnections.CrwsGetConnectionAuxDescParam(COMB, handle, picked.getId())
                        .createResultUncached(crws, TASK)).getAuxDesc();
        String train = info.getTrains().get(0).getTrainData().getInfo().getNum1();

        // As FjDetailFragment.addToWatchedJourneys and AddWatchedJourneyClickListener do.
        FjParamsDb.FjParam fjParam = new FjParamsDb.FjParam(COMB, 0, new CrwsPlaces.CrwsTimetableObjectInfo("Brno, Úvoz"),
                new CrwsPlaces.CrwsTimetableObjectInfo("Brno, Česká"), null,
                new DateTimeValue(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute()),
                false, null, new int[]{0, 0}, -1);
        WatchedJourneysDb.WatchedJourney journey = new WatchedJourneysDb.WatchedJourney(info, auxDesc, fjParam, false, null,
                -1, -1, false, false, -1, 0L, true, 0, 0L, false, ImmutableList.of(), false)
                .cloneWtMinutesBeforeDepToAlert(LEAD, -1, false, true);
        WatchedJourneysDb db = app.getWatchedJourneysDb();
        db.put(journey, true);
        db.showJourneyNow(journey.getAuxDesc());

        CrwsStubServer.setDelay(train, 7);
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        new WatchedJourneysDb.WatchedJourneysReceiver().onReceive(context,
                WatchedJourneysDb.WatchedJourneysReceiver.createIntent(context, null));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 15000;
        String text = "";
        while (!text.contains("+7 min") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Notification n = shadowOf(nm).getNotification(2000);
            if (n != null) {
                text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            }
        }
        assertTrue(text, text.contains("+7 min"));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(String.valueOf(shadowOf(alarm.operation).getSavedIntent()), WatchedJourneysDb.WatchedJourneysReceiver.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()));
    }
}
