/*
 * Drives SettingsActivity under Robolectric: a row is clicked, its dialog is taken as the latest
 * ShadowDialog and a button in it is clicked by its text, then stored CommonDb values and started
 * intents are checked. The data check points CommonDb at a local CrwsStubServer and runs the
 * started UpdateService by hand, since Robolectric only records started services. Shortcut tests
 * boot the app through StartProgram, rebuild the dynamic shortcuts and replay the Splash-to-Main
 * launch from recorded intents.
 */
package cz.welnorex.jizdnirady.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.ShortcutHelper;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.fragment.FjResultFragment;
import cz.welnorex.jizdnirady.host.StartProgram;
import cz.welnorex.jizdnirady.service.UpdateService;
import cz.welnorex.stub.crws.CrwsStubServer;
import time.DateTimeValue;

/**
 * The settings screen: its dialogs store into CommonDb and take effect, the offline data check
 * installs newer data, the app shortcuts open their tab, and the ads-off offer leaves ads on while
 * nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StartProgram device;

    /**
     * Runs after every test: the stub server is stopped unconditionally, while device is set only
     * in tests that went through launchShortcut.
     */
    @After
    public void stopServer() {
        CrwsStubServer.stop();
        if (device != null) {
            device.stopServers();
        }
    }

    @Test
    public void darkThemeIsStoredAndTakesEffect() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click opens the theme dialog; idling lets it show before its decor view is taken
        // from the latest dialog.
        settings.themeRoot.performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_dark).performClick();
        click(dialog, app.getString(android.R.string.ok));

        // A CommonDb newly constructed on the application reads the stored value back, and the
        // restart is expected as a started SplashActivity.
        assertEquals(1, new CommonDb(CommonApplication.getInstance()).getSearchMode());
        assertEquals(R.color.theme_text_dark, CustomApplication.getTextColor());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void bothWarningsSwitchedOffAreStored() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.warningsRoot.performClick();
        idle();
        // The dialog fragment is registered under its class name as its tag; every box in its chk
        // list is unchecked before OK, so no box stays checked.
        SettingsActivity.WarningsSettingsDialog dialog = (SettingsActivity.WarningsSettingsDialog)
                settings.getSupportFragmentManager().findFragmentByTag(SettingsActivity.WarningsSettingsDialog.class.getName());
        for (CheckBox box : dialog.chk) {
            box.setChecked(false);
        }
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(android.R.string.ok));

        // Masking with 0x800004 and expecting the whole mask back requires every bit of it to be
        // set; a single bit alone would give a different value.
        assertEquals(0x800004, new CommonDb(CommonApplication.getInstance()).flags & 0x800004);
        assertEquals(app.getString(R.string.settings_warnings_all_params), settings.warningsText.getText().toString());
    }

    @Test
    public void checkFindsNewerDataAndInstallsIt() throws Exception {
        CommonDb db = CommonApplication.getInstance().getCommonDb();
        // The server URLs are stored and applied before SettingsActivity is built, so the check
        // started from it goes to the local server.
        CrwsStubServer.start(0, CrwsStubServer.DEFAULT_DATA);
        db.setServerUrl(CrwsStubServer.getUrl());
        db.setServerUrlResources(CrwsStubServer.getUrl());
        db.applyServerUrls();
        // the stand-in publishes a later release of the app's data (its data file's "offline" record)
        String newHash = md5(Files.readAllBytes(new File("stubs/cz/welnorex/stub/crws/jrcz.ac").toPath()));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.checkUpdatesRoot.performClick();
        // The prompt fragment appears only after the check answers, so the test polls for its tag
        // before clicking yes.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("DIALOG_PROMPT_DOWNLOAD_NOW") != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.yes));

        Intent download = shadowOf(app).getNextStartedService();
        assertNotNull("the download service is started", download);
        // Robolectric records the service start without running it, so the recorded intent is used
        // to create the service and deliver one start command with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        // The md5 helper yields lowercase hex, so the installed file's hash is compared ignoring
        // case.
        waitFor(() -> newHash.equalsIgnoreCase(CommonApplication.getInstance().getDataFiles().getCurrentFile().getHash().toString()));
        assertEquals("no newer data is pending", "", CommonApplication.getInstance().getCommonDb().getPendingToken());
    }

    @Test
    public void ticketsShortcutOpensTheTicketsTab() throws Exception {
        CommonApplication.getInstance().getCommonDb().setTicketProfile("sshj");
        assertEquals(MainActivity.TAB_TICKETS, launchShortcut("ticketHistoryShortcut").currentTab);
    }

    @Test
    public void favouriteSearchShortcutSearchesIt() throws Exception {
        // This stored favourite is expected to appear among the dynamic shortcuts under an id made
        // of its two place names, which launchShortcut looks up.
        CommonApplication.getInstance().getFjParamsDb().addFavorite(new FjParamsDb.FjParam("ALL", 0,
                new CrwsPlaces.CrwsTimetableObjectInfo("Kuřim"), new CrwsPlaces.CrwsTimetableObjectInfo("Olomouc, hlavní nádraží"),
                FjParamsDb.FjExtParam.createDefault(), new DateTimeValue(2025, 3, 3, 7, 0), false, null, new int[]{0, 0}, -1));

        MainActivity main = launchShortcut("Kuřim - Olomouc, hlavní nádraží");
        // The search runs in the background, so the test waits until the result fragment is
        // visible before reading its from field.
        waitFor(() -> main.getVisibleFragment() instanceof FjResultFragment);
        assertEquals("Kuřim", ((TextView) main.getVisibleFragment().requireView().findViewById(R.id.txt_result_from)).getText().toString());
    }

    @Test
    public void declinedAdsOffPurchaseLeavesAdsOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Idling first lets the billing fragment reach an active state, which is asserted before
        // the purchase dialog is opened and confirmed with OK.
        assertTrue("the offer can be bought", settings.billingFragment.getBillingState().active);
        settings.idosWithoutAdsRoot.performClick();
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(android.R.string.ok));
        idle();

        CommonDb db = CommonApplication.getInstance().getCommonDb();
        assertTrue(db.isAdsEnabled());
        assertEquals(0, db.expiryTime);
        assertFalse(settings.billingFragment.getPurchased());
    }

    // ---- helpers ----

    /**
     * The app started by the host (the device's part: Google Play services, the stand-ins), its shortcuts
     * rebuilt, then the one with this id opened as the launcher does: SplashActivity, then MainActivity.
     */
    private MainActivity launchShortcut(String id) throws Exception {
        device = new StartProgram();
        device.launch();
        ShortcutHelper.getInstance().updateShortcuts(app, true);
        ShortcutInfo found = null;
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals(id)) {
                found = shortcut;
            }
        }
        assertNotNull("the shortcut " + id + " exists", found);

        // Robolectric does not follow startActivity, so the intent SplashActivity starts is read
        // from its shadow and used to build MainActivity, as the launcher's chain would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, found.getIntent()).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits; %02x on a byte adds 256 to negatives,
        // so -1 prints as ff and 10 as 0a.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper while background tasks finish, up to 20 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is the current time plus 30000 ms; each round sleeps 50 ms of real time for
        // background threads and advances the main looper by 50 ms for posted work.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Clicks the first clickable view with this text and then idles, so a dialog's dismissal and
     * any work it posts have run before the caller checks state.
     */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Only a TextView with click listeners counts, so a plain label with the same text is
        // skipped; the search is depth-first in child order and returns the first match or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
