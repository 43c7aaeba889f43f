/*
 * Tests the login, account and favourite-merge screens against a local ESWS stub server. Before
 * each test the process-lifecycle provider is created if needed, the server is started, the app's
 * database is pointed at it, and a customer is registered through the client, keeping its id.
 * Tests either drive LoginActivity and AccountActivity through Robolectric or call the client
 * directly with run. Results are checked in the app's database and by reading the server over HTTP
 * with get. Dialogs and asynchronous saves are awaited with waitFor, which advances the main
 * looper while it polls.
 */
package cz.welnorex.jizdnirady.activity;

import static cz.welnorex.jizdnirady.lib.task.Tasks.task;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.dialog.ErrorDialog;
import cz.welnorex.jizdnirady.esws.EswsBase;
import cz.welnorex.jizdnirady.esws.EswsCustomer;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;
import cz.welnorex.jizdnirady.service.PrefsManagerService;
import cz.welnorex.stub.esws.EswsStubServer;

/**
 * The account screens against the ESWS stand-in: e-mail login and its refusal, a profile change,
 * and the upload of a local favourite when the user merges after logging in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class AccountTest {

    /**
     * The credentials registered in setUp; the refusal test uses a password differing only in
     * letter case.
     */
    private static final String MAIL = "jana@example.org";
    private static final String PASSWORD = "Heslo123";

    /**
     * These fields are set anew by setUp for each test.
     */
    private CommonApplication app;
    private CommonDb db;
    private String customerId;

    @Before
    public void setUp() throws Exception {
        // The device's part at process start: the manifest's providers are created, here the one
        // through which the app learns that it is in the foreground (needed to start a service).
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            // Created only while the process lifecycle is still INITIALIZED, so the provider is
            // not set up a second time.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "cz.welnorex.jizdnirady.lifecycle-process");
        }
        EswsStubServer.start(0, null);
        // The running app instance; its common database is the one the screens read and write.
        app = CommonApplication.getInstance();
        db = app.getCommonDb();
        // As the server-URL settings screen does.
        db.setEswsServerUrl(EswsStubServer.getUrl());
        // Applied right after being set and before any request, so the registration below already
        // reaches the stub server.
        db.applyServerUrls();
        // Registers through the client itself, not a screen, so every test starts with an account
        // on the server.
        EswsCustomer.EswsRegisterCustomerResult registered = run(new EswsCustomer.EswsRegisterCustomerParam("0", MAIL, PASSWORD, "Jana", "Nováková"));
        assertTrue(registered.isValidResult());
        // The server's id for the new customer, compared later with what the app stores.
        customerId = registered.getInfo().getData();
    }

    @After
    public void tearDown() {
        EswsStubServer.stop();
    }

    @Test
    public void loginWithPasswordStoresTheCustomerAndTakesEffectAfterTheMergeQuestion() throws Exception {
        LoginActivity login = logIn(PASSWORD);
        // The customer is already stored while the merge question is still open.
        DialogFragment merge = waitForDialog(login, "MergePrefsAfterLoginDialog");
        assertNotNull(merge);
        assertEquals(customerId, db.getCustomer().getId());
        assertEquals("Jana", db.getCustomer().getName());

        // Answering clicks the dialog button by its text, then runs the main looper's pending
        // work.
        click(merge, R.string.login_merge_prefs_after_login_no);

        assertTrue(db.isLoggedIn());
        assertTrue(login.isFinishing());
        // Not merging keeps the device's searches off the account: nothing is uploaded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndLeavesTheUserLoggedOut() throws Exception {
        LoginActivity login = logIn("heslo123");
        assertNotNull(waitForDialog(login, ErrorDialog.TAG));
        // A refused login never reaches the merge question.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("MergePrefsAfterLoginDialog"));
        assertFalse(db.isLoggedIn());
        assertNull(db.getCustomer());
        assertFalse(login.isFinishing());
    }

    @Test
    public void profileChangeReachesTheServer() throws Exception {
        // Logs in at the server directly, then stores the customer and the logged-in flag as a
        // login would, so the account screen opens without going through LoginActivity.
        assertTrue(this.<EswsCustomer.EswsLoginResult>run(new EswsCustomer.EswsLoginParam(MAIL, PASSWORD)).isValidResult());
        db.setCustomerInfo(customerId, 1, MAIL, "Jana", "Nováková", "", "", time.DateConstants.NONE, false);
        db.setLoggedIn(true);

        // setup() takes the activity through create, start and resume, so its fields and views
        // exist.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.oldPasswordField.setText(PASSWORD);
        account.nameField.setText("Johana");
        // Runs what the field changes posted to the main looper before the save button's state is
        // checked.
        idle();
        assertTrue(account.saveButton.isEnabled());
        account.saveButton.performClick();
        // The save finishes asynchronously; the wait ends once the stored name changes, or after
        // 30 s.
        waitFor(() -> "Johana".equals(db.getCustomer().getName()));

        // Read back from the server through the client, so the change is checked where it was
        // sent.
        EswsCustomer.EswsGetCustomerInfoResult info = run(new EswsCustomer.EswsGetCustomerInfoParam(customerId));
        assertEquals("Johana", info.getInfo().getName());
        assertEquals("Johana", db.getCustomer().getName());
    }

    @Test
    public void mergingAfterLoginUploadsALocalFavourite() throws Exception {
        // The last argument -1 is the favourite's server id before upload; the wait below ends
        // when it changes.
        FdParamsDb.FdParam stop = new FdParamsDb.FdParam("ABC", 1, new CrwsPlaces.CrwsTimetableObjectInfo("Brno, Hlavní nádraží"),
                1000, 7L, "", new time.DateTime(2025, 3, 3, 7, 0), false, null, new int[]{0, 0}, -1);
        app.getFdParamsDb().addFavorite(stop);

        LoginActivity login = logIn(PASSWORD);
        click(waitForDialog(login, "MergePrefsAfterLoginDialog"), R.string.login_merge_prefs_after_login_yes);
        // Robolectric only records the started service; it does not run it.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(upload);
        assertEquals(PrefsManagerService.class.getName(), upload.getComponent().getClassName());

        // Runs the recorded service by hand with the same intent: create, then one start command
        // with flags 0 and start id 1.
        Robolectric.buildService(PrefsManagerService.class, upload).create().startCommand(0, 1);
        // Polls until the first stored favourite holds an id other than -1.
        waitFor(() -> app.getFdParamsDb().getFavorites().get(0).getGuid() != -1);

        // The favourite keeps the id the server gave it, and the server lists it under that id.
        int guid = app.getFdParamsDb().getFavorites().get(0).getGuid();
        JSONObject form = get("/customer/" + customerId + "/prefs/formInfo?tabType=0&maxCount=10");
        JSONArray favourites = form.getJSONArray("favorite");
        assertEquals(1, favourites.length());
        // The server's single favourite carries the id the app stored.
        assertEquals(guid, favourites.getJSONObject(0).getInt("id"));
        assertTrue(favourites.getJSONObject(0).toString().contains("Brno"));
    }

    @Test
    public void aFavouriteAfterOneWithTheServersIdIsUploadedToo() throws Exception {
        // The older favourite already carries an id from the server and goes first, by the plain add.
        app.getFdParamsDb().addFavorite(new FdParamsDb.FdParam("ABC", 1, new CrwsPlaces.CrwsTimetableObjectInfo("Praha, Florenc"),
                900, 8L, "", new time.DateTime(2025, 3, 3, 6, 0), false, null, new int[]{0, 0}, 99));
        // Stored second and still without a server id, so only the merge can upload it.
        app.getFdParamsDb().addFavorite(new FdParamsDb.FdParam("ABC", 1, new CrwsPlaces.CrwsTimetableObjectInfo("Brno, Hlavní nádraží"),
                1000, 7L, "", new time.DateTime(2025, 3, 3, 7, 0), false, null, new int[]{0, 0}, -1));

        LoginActivity login = logIn(PASSWORD);
        click(waitForDialog(login, "MergePrefsAfterLoginDialog"), R.string.login_merge_prefs_after_login_yes);
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // As in the test above, the recorded upload service is run by hand.
        Robolectric.buildService(PrefsManagerService.class, upload).create().startCommand(0, 1);
        waitFor(() -> app.getFdParamsDb().getFavorites().get(0).getGuid() != -1);

        int guid = app.getFdParamsDb().getFavorites().get(0).getGuid();
        assertTrue(guid != -1);
        JSONArray favourites = get("/customer/" + customerId + "/prefs/formInfo?tabType=0&maxCount=10").getJSONArray("favorite");
        // Compares the id read from the first stored favourite with the last entry of the server's
        // list.
        assertEquals(guid, favourites.getJSONObject(favourites.length() - 1).getInt("id"));
    }

    /** Reads the stand-in server's state the way the client would, without the app. */
    private static JSONObject get(String path) throws Exception {
        // Opens a GET to the server's base URL plus the path.
        HttpURLConnection connection = (HttpURLConnection) new URL(EswsStubServer.getUrl() + path).openConnection();
        // getInputStream throws an IOException for an error status, so a failed request fails the
        // test.
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body, decodes it as UTF-8 and parses it as one JSON object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            // Disconnects in finally, whether parsing succeeded or not.
            connection.disconnect();
        }
    }

    // ---- the screens ----

    private LoginActivity logIn(String password) {
        // Creates and resumes a fresh login screen, then fills the e-mail and password fields.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_email)).setText(MAIL);
        ((EditText) login.findViewById(R.id.et_user_passw)).setText(password);
        // The login itself runs after the click; callers wait for its outcome with waitForDialog.
        login.findViewById(R.id.btn_login_normal).performClick();
        return login;
    }

    private static DialogFragment waitForDialog(FragmentActivity activity, String tag) throws InterruptedException {
        // After the wait the tag is looked up again; if it is still missing after 30 s this
        // returns null, which callers assert against.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment dialog, int textRes) {
        // Looks for the button by its shown text inside the dialog's window, so the dialog must
        // already be showing.
        Button button = findButton(dialog.getDialog().getWindow().getDecorView(), dialog.getString(textRes));
        assertNotNull(button);
        button.performClick();
        // Runs the work the click posted to the main looper before the test goes on.
        idle();
    }

    /**
     * Depth-first search in child order; the first button whose text equals the given string wins,
     * and null is returned when none matches.
     */
    private static Button findButton(View view, String text) {
        // contentEquals compares any CharSequence, so styled button text still matches a plain
        // string.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        // Gives up after 30 s without failing; the caller's next assertion reports the timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            // Real-time sleep gives background threads time, then the looper clock moves 50 ms so
            // delayed UI tasks run too.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One last idle so work posted during the final check has run before the caller asserts.
        idle();
    }

    // ---- the client, as the app's task runner runs it ----

    @SuppressWarnings("unchecked")
    private <R extends EswsBase.IEswsResult> R run(EswsBase.EswsParam param) {
        // The unchecked cast gives the caller the result type it expects; a mismatch shows up as a
        // ClassCastException where the result is assigned.
        return (R) TaskRunner.createResult(app, task(), param, false);
    }
}
