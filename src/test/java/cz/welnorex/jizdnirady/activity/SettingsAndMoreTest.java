/*
 * Builds SettingsActivity, MainActivity on the More tab and AboutActivity under Robolectric and
 * checks the texts they show, then checks which service MainActivity starts at launch. Each test
 * gets a new Robolectric application, so a value stored through CommonDb in one test does not
 * carry into the next, and the English test runs with nothing stored. Idling the main looper after
 * each setup lets posted work, such as fragments filling their views, finish before the texts are
 * read.
 */
package cz.welnorex.jizdnirady.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.service.UpdateService;

/**
 * Settings and More: with Czech chosen the screens speak Czech, About shows the app's version, and
 * the app's start runs the automatic data check when it is due, as the boot does; in English the
 * libraries' strings are the plain ones (not their pseudo-locale's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsAndMoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void czechChosenShowsSettingsAndMoreInCzechAndAboutTheVersion() {
        // Stored before any activity is built; the texts asserted below are the ones the screens
        // show with this value set.
        CommonApplication.getInstance().getCommonDb().setReducId(1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Stahovat přes Wi-Fi", settings.autoUpdatesText.getText().toString());
        // the ads-off offer is built by the billing fragment, off the screen's own language too
        assertTrue(settings.idosWithoutAdsText.getText().toString().startsWith("Vypnout reklamy"));

        // createIntent with TAB_MORE opens MainActivity on the More tab, where the settings row
        // read below is found by its id.
        Activity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, MainActivity.TAB_MORE)).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Nastavení", ((TextView) main.findViewById(R.id.settings)).getText().toString());

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.txt_version)).getText().toString().startsWith("Verze 1.0 "));
    }

    @Test
    public void englishScreensShowTheLibrariesStringsPlain() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Navigate up", about.getString(R.string.abc_action_bar_up_description));
    }

    @Test
    public void startRunsTheDueDataCheckAndNoneWhenUpdatesAreOff() {
        // The first launch with default settings must queue an UpdateService intent;
        // getNextStartedService removes it from the queue, so the later null check sees only what
        // the second launch queued.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent check = shadowOf(app).getNextStartedService();
        assertNotNull("the check is started", check);
        assertEquals(UpdateService.class.getName(), check.getComponent().getClassName());
        UpdateService.UpdateServiceParam param = check.getParcelableExtra("BUNDLE_SERVICE_PARAM");
        assertNull("a check, not a download", param.hash);

        // After setAutoUpdatesMode(1) is stored, a fresh MainActivity launch must queue no service
        // at all.
        CommonApplication.getInstance().getCommonDb().setAutoUpdatesMode(1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull("automatic updates off", shadowOf(app).getNextStartedService());
    }
}
