/*
 * Each test starts from a fresh launch in start(), which fills the shared device, main and form
 * fields and checks that the journeys tab took the offline timetable id; stop() shuts the servers
 * after every test. The first two tests drive the form's fields and button directly and pump
 * Robolectric's main looper through idle() and waitFor(). The favourite test instead runs scripted
 * device.command lines and device.waitFor, then reads the account's stored preferences over HTTP
 * through get().
 */
package cz.welnorex.jizdnirady.fragment;

import static cz.welnorex.jizdnirady.lib.task.Tasks.task;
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

import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.function.Supplier;

import org.json.JSONObject;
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
import cz.welnorex.jizdnirady.esws.EswsCustomer;
import cz.welnorex.jizdnirady.host.StartProgram;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.stub.crws.CrwsStubServer;
import cz.welnorex.stub.esws.EswsStubServer;
import time.DateTimeValue;

/**
 * The connection search form of the home tab against the CRWS stand-in server: a search between
 * two stops opens the list of connections, a search without a start is refused by the form, and the
 * star of a history line makes the search a favourite with its launcher shortcut, synced when logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSearchTest {

    /**
     * Launches the app, runs the scripted commands of the favourite test and owns the servers that
     * stop() shuts down.
     */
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
        // Runs the queued main-looper work so that the changed timetable id reaches the form
        // before the combId check below.
        idle();
        form = (FjParamFragment) main.findTab(MainActivity.TAB_JOURNEYS);
        assertNotNull(form);
        assertEquals("ALL", form.combId);
    }

    @After
    public void stop() {
        device.stopServers();
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock, so delayed
     * posts stay queued.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Each round sleeps at least 20 ms, so the 30000 ms deadline allows at most 1500 rounds, which
     * moves the looper's clock by at most 75 s.
     */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // The sleep gives real time to work off the main thread, and idleFor then moves the
            // looper's clock 50 ms so delayed posts come due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Drains what the last round queued; it also runs after a timeout, so a condition that
        // never held surfaces in the caller's assertions, not here.
        idle();
    }

    @Test
    public void aPaddedLayoutTellsAnyListenerItsNewPadding() {
        cz.welnorex.jizdnirady.lib.view.PaddedFrameLayout layout = new cz.welnorex.jizdnirady.lib.view.PaddedFrameLayout(main);
        // A one-element array because the lambda may only capture effectively final locals; it
        // records the left padding it receives.
        int[] told = new int[1];
        layout.setOnPaddingChangedListener((l, t, r, b) -> told[0] = l);
        layout.setPadding(5, 0, 0, 0);
        assertEquals(5, told[0]);
    }

    @Test
    public void searchBetweenTwoStopsShowsTheirConnections() throws Exception {
        form.setFromName(false, new CrwsPlaces.CrwsObjectName("Kuřim", false), false);
        form.setToName(false, new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false));
        // Half an hour after the clock set in start(), so the search asks for a later departure.
        form.setDateTime(true, new DateTimeValue(2025, 3, 3, 7, 0), false);
        form.searchButton.performClick();
        // Rows must already be laid out, not only held by the adapter, so that getChildAt(0) below
        // is not null.
        waitFor(() -> main.getVisibleFragment() instanceof FjResultFragment
                && ((FjResultFragment) main.getVisibleFragment()).listView != null
                && ((FjResultFragment) main.getVisibleFragment()).listView.getChildCount() > 0);

        assertTrue(String.valueOf(main.getVisibleFragment()), main.getVisibleFragment() instanceof FjResultFragment);
        FjResultFragment result = (FjResultFragment) main.getVisibleFragment();
        ListView list = result.listView;
        assertTrue(result.adapter.getCount() > 0);
        // The cast holds because each row view of the result list is an FjResultJourney.
        FjResultJourney first = (FjResultJourney) list.getChildAt(0);
        // Each row is a found connection from the searched place (the town's one stop) to the searched one.
        assertEquals("Kuřim, nádraží", first.getConnection().getDepStop().getStation().getName());
        assertEquals("Olomouc, hlavní nádraží", first.getConnection().getArrStop().getStation().getName());
        assertFalse(first.headerText.getText().toString().isEmpty());
        // The result header shows the place as typed, the town name, while the rows above name the
        // actual stop.
        assertEquals("Kuřim", ((TextView) result.requireView().findViewById(R.id.txt_result_from)).getText().toString());
        // The search went to the history of the form.
        assertFalse(CommonApplication.getInstance().getFjParamsDb().getHistory().isEmpty());
    }

    @Test
    public void aSearchWithoutStartShowsTheFormsMessageAndStays() throws Exception {
        form.setToName(false, new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false));
        form.searchButton.performClick();
        // A single idle is enough because the refusal is expected without waiting for any server
        // answer.
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog text must equal the form's string resource for an empty start.
        assertEquals(main.getString(R.string.fj_param_empty_from), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(String.valueOf(main.getVisibleFragment()), main.getVisibleFragment() instanceof FjParamFragment);
        assertEquals(View.VISIBLE, form.requireView().getVisibility());
    }

    @Test
    public void aStarredHistoryLineGetsItsShortcutAndLoggedInGoesToTheAccount() throws Exception {
        form.setFromName(false, new CrwsPlaces.CrwsObjectName("Kuřim", false), false);
        form.setToName(false, new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false));
        form.searchButton.performClick();
        // After the first results appear, back returns to the form, whose history now holds this
        // search.
        device.waitFor(() -> main.getVisibleFragment() instanceof FjResultFragment);
        device.command("back");
        // A customer of the ESWS stand-in logs in, keeping the device's history apart from the account.
        EswsCustomer.EswsRegisterCustomerResult registered = (EswsCustomer.EswsRegisterCustomerResult) TaskRunner.createResult(
                CommonApplication.getInstance(), task(), new EswsCustomer.EswsRegisterCustomerParam("0", "jana@example.org", "Heslo123", "Jana", "Nováková"), false);
        // Each command line runs in order: open the More tab, open login, type the registered
        // email and password, then press the normal login button.
        for (String line : new String[]{"tap tab_more", "tap ll_login", "type et_user_email jana@example.org", "type et_user_passw Heslo123", "tap btn_login_normal"}) {
            device.command(line);
        }
        // Looks up the dialog by its fragment tag on whatever activity is on top, because login
        // runs outside MainActivity.
        device.waitFor(() -> ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentByTag("MergePrefsAfterLoginDialog") != null);
        device.command("tap Don't merge");
        device.waitFor(() -> device.top() == main);
        device.command("tap tab_journeys");

        // Tapping btn_action on the journeys tab makes the search favourite; being logged in, it
        // is expected in the account's preferences.
        device.command("tap btn_action");
        // The path uses the customer id returned by registration and asks for tab type 0 with at
        // most 10 entries.
        String prefs = "/customer/" + registered.getInfo().getData() + "/prefs/formInfo?tabType=0&maxCount=10";
        // Exactly one favourite is expected, the single starred search.
        device.waitFor(() -> get(prefs).optJSONArray("favorite").length() == 1);
        assertTrue(get(prefs).toString(), get(prefs).getJSONArray("favorite").getJSONObject(0).toString().contains("Kuřim"));
        // The shortcut is labelled "from - to"; launching it must open MainActivity straight on
        // the results.
        device.command("shortcut Kuřim - Olomouc, hlavní nádraží");
        device.waitFor(() -> device.top() instanceof MainActivity && ((MainActivity) device.top()).getVisibleFragment() instanceof FjResultFragment);
    }

    /** The ESWS stand-in's answer to a GET of this path, as a client reads it. */
    private static JSONObject get(String path) {
        // Opens the GET against EswsStubServer's base URL and decodes the body as UTF-8, so Czech
        // place names compare intact.
        try (InputStream in = new URL(EswsStubServer.getUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Wraps any I/O or JSON failure unchecked so that get() can run inside device.waitFor
            // lambdas.
            throw new IllegalStateException(e);
        }
    }
}
