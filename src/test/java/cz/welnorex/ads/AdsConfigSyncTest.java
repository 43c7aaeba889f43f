/*
 * Tests that the ads SDK, pointed at a local stub server, keeps the configuration it fetches, with
 * settings in AdPrefs and groups and positions in the Room database, and how a saved configuration
 * replaces stored positions. The server starts before each test and stops after it. The first test
 * drives the whole init and polls the module's database from a worker thread until the
 * asynchronous write appears. The second test calls SaveAdConfigLocalDataSource directly on an
 * in-memory database and waits for each suspending save with runBlocking.
 */
package cz.welnorex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.chibatching.kotpref.Kotpref;

import cz.welnorex.ads.data.datasource.local.SaveAdConfigLocalDataSource;
import cz.welnorex.ads.data.db.AppDatabase;
import cz.welnorex.ads.data.db.entity.AdDefinitionLocal;
import cz.welnorex.ads.data.db.entity.AdGroupLocal;
import cz.welnorex.ads.data.pref.AdPrefs;
import cz.welnorex.ads.di.WelnorexModule;
import cz.welnorex.ads.domain.entity.config.AdConfigTO;
import cz.welnorex.ads.domain.entity.config.AdDefinitionTO;
import cz.welnorex.ads.domain.entity.config.AdGroupTO;
import cz.welnorex.stub.ads.AdsStubServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The ads SDK's start fetches the app's ad configuration and keeps it: the settings in its
 * preferences, the ad groups and their positions in its database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsConfigSyncTest {

    /**
     * Robolectric's application for this test; both the SDK init and the database lookup take it
     * as their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed instead of a fixed port, so the tests always read the server's address
        // back through getUrl.
        AdsStubServer.start(0);
    }

    @After
    public void stopServer() {
        // Runs after every test, including one that failed, so each test starts its own server.
        AdsStubServer.stop();
    }

    @Test
    public void initStoresTheServedConfiguration() throws Exception {
        // Set before init, the call the configuration fetch is expected from, so the request goes
        // to the stub server.
        WelnorexAds.INSTANCE.setBaseUrl(AdsStubServer.getUrl());
        WelnorexAds.INSTANCE.init(app, 7, true);

        // The same database the SDK writes to, so the queries below see what init stored.
        AppDatabase db = WelnorexModule.INSTANCE.provideRoom(app);
        // Queries run on a worker because this database, unlike the in-memory one below, is not
        // built to allow queries on the main thread the test runs on.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        AdDefinitionLocal second = null;
        // Polls every 50 ms for up to 30 s until the group's position with order 1 exists, because
        // init stores the configuration asynchronously; at most about 600 rounds, and the loop
        // ends at the first row found.
        for (long end = System.currentTimeMillis() + 30000; second == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // get() blocks until the query ends and rethrows a failed query as an
            // ExecutionException.
            second = worker.submit(() -> db.adDefinitionDao().getAdDefinitionByGroupNameAndOrder("articleList", 1)).get();
        }
        // Still null after 30 s means init never stored the group's second position.
        assertNotNull("positions of the group stored", second);
        assertEquals("mobile-middle", second.getArea());
        assertEquals("300x250", second.getSize());
        AdGroupLocal group = worker.submit(() -> db.adGroupDao().getAdGroupLocal("articleList")).get();
        // the Ad Manager unit is kept in place of the plain ad unit
        assertEquals("/ads/articleList/manager", group.getAdUnitId());
        assertEquals("/ads/articleList/main", group.getMainAdUnitId());
        // The boxed count is unboxed to int so the primitive assertEquals overload compares it
        // with 1.
        assertEquals(1, (int) worker.submit(() -> db.adDefinitionDao().getAdDefinitionsCountByGroup("departures")).get());
        // No more database work goes to the worker after this, so its thread can end.
        worker.shutdown();
        assertEquals(AdsStubServer.getUrl(), AdPrefs.INSTANCE.getServerName());
        assertEquals("android-app", AdPrefs.INSTANCE.getSiteName());
        assertEquals(2, AdPrefs.INSTANCE.getPassbackTry());
    }

    /** A configuration without groups keeps the stored positions; one with groups replaces them all. */
    @Test
    public void positionsAreReplacedOnlyByAConfigurationWithGroups() throws Exception {
        // AdPrefs is backed by Kotpref, which needs a context before any preference is read or
        // written, and this test runs no SDK init that would supply one.
        Kotpref.INSTANCE.init(app);
        // An in-memory database keeps this test apart from the module's stored data, and allowing
        // main-thread queries lets the assertions query it directly.
        AppDatabase db = Room.inMemoryDatabaseBuilder(app, AppDatabase.class).allowMainThreadQueries().build();
        SaveAdConfigLocalDataSource save = new SaveAdConfigLocalDataSource(db, AdPrefs.INSTANCE);

        // First save stores group "list" with two positions; the second has no size.
        save(save, config(new AdGroupTO("list", "unit", null, null, null,
                Arrays.asList(new AdDefinitionTO("top", "300x250"), new AdDefinitionTO("middle", null)))));
        // A configuration whose group list is null; the count of 2 below shows the earlier
        // positions survived it.
        save(save, config(null));
        assertEquals(2, db.adDefinitionDao().getAdDefinitionsCountByGroup("list"));

        // A configuration with a different group; "list" dropping to 0 shows every stored position
        // was replaced, not only those of the same group.
        save(save, config(new AdGroupTO("detail", "unit2", null, null, false,
                Collections.singletonList(new AdDefinitionTO("bottom", "320x100")))));
        assertEquals(0, db.adDefinitionDao().getAdDefinitionsCountByGroup("list"));
        assertEquals("bottom", db.adDefinitionDao().getAdDefinitionByGroupNameAndOrder("detail", 0).getArea());
        // Group "detail" has one position at order 0, so order 1 finds nothing.
        assertNull(db.adDefinitionDao().getAdDefinitionByGroupNameAndOrder("detail", 1));
        db.close();
    }

    /**
     * Only the group list varies; null gives a null list rather than an empty one, which is the
     * "without groups" case.
     */
    private static AdConfigTO config(AdGroupTO group) {
        return new AdConfigTO("http://127.0.0.1/ads/", "site", 1, 2, true, group == null ? null : Collections.singletonList(group));
    }

    private static void save(SaveAdConfigLocalDataSource save, AdConfigTO config) throws InterruptedException {
        // execute is a suspending function, so from Java it gets the continuation that
        // runBlocking's block receives; runBlocking waits until the save finishes, so the next
        // assertion sees its writes.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> save.execute(config, continuation));
    }
}
