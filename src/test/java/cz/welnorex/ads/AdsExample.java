/*
 * Runs the ads SDK end to end under Robolectric and prints what happens, as a program rather than
 * an assertion-based test. The main method runs the class through JUnit and turns the outcome into
 * an exit code. The test starts a local ad server, inits the SDK against it and polls the database
 * until the "departures" group is stored. It then puts an AdView inside an AdContainer on an
 * activity and loads an ad with a listener that records the last state in a shared array. It
 * advances the main looper until the picture arrives and the server has a visibility report, then
 * prints the label, picture, tap target and the server's counts.
 */
package cz.welnorex.ads;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cz.welnorex.ads.data.db.AppDatabase;
import cz.welnorex.ads.di.WelnorexModule;
import cz.welnorex.ads.presentation.ui.AdContainer;
import cz.welnorex.ads.presentation.ui.AdView;
import cz.welnorex.ads.presentation.ui.IAdStateListener;
import cz.welnorex.stub.ads.AdsStubServer;

/**
 * Example of the cz.welnorex.ads module (an example, not a test): it starts the ad-server stand-in,
 * inits the module against it, loads one ad into the module's AdView and prints what the view
 * shows and what the stand-in counted. Robolectric is the device, booted as host/StartProgram does.
 * Run: mvn -q test-compile exec:exec@ads-example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AdsExample {

    /**
     * Lets the example run outside a test runner; JUnitCore collects failures instead of throwing
     * them.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AdsExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 only when the run succeeded, so the calling build sees a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 instead of a fixed port; the address actually used is printed and passed on from
        // getUrl.
        AdsStubServer.start(0);
        System.out.println("ad server stand-in: " + AdsStubServer.getUrl());

        // the module's start: it fetches the app's ad configuration and keeps it
        WelnorexAds.INSTANCE.setBaseUrl(AdsStubServer.getUrl());
        WelnorexAds.INSTANCE.init(app, 1, true);
        AppDatabase db = WelnorexModule.INSTANCE.provideRoom(app);
        // Room queries go to a worker, not the main thread this method runs on.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        int positions = 0;
        // Polls every 50 ms for up to 10 s until the group has at least one position; if none
        // appears, 0 is printed and the example goes on.
        for (long end = System.currentTimeMillis() + 10000; positions == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            positions = worker.submit(() -> db.adDefinitionDao().getAdDefinitionsCountByGroup("departures")).get();
        }
        worker.shutdown();
        System.out.println("configuration kept: group \"departures\" with " + positions + " position(s)");

        // one AdView in an AdContainer on a screen, loading the first position of the group
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdContainer container = new AdContainer(activity);
        AdView adView = new AdView(activity);
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.setContentView(container);
        // One-element array so the anonymous listener can change a value the method later prints;
        // it stays "loading" when no callback arrives.
        String[] state = {"loading"};
        // Each callback overwrites the state, so the printed state is the last one reported.
        adView.loadAd("example", 0, "departures", null, null, null, false, new IAdStateListener() {
            @Override
            public void onAdShown(int height) {
                state[0] = "shown, " + height + " px high";
            }

            @Override
            public void onAdLoadFailed() {
                state[0] = "no ad";
            }

            @Override
            public void onAdMobFailed(int errorCode) {
                state[0] = "AdMob failed " + errorCode;
            }
        }, false);

        // the ad loads, its picture comes, and after a second in view its visibility is reported
        ImageView picture = adView.findViewById(R.id.imgWidesquare);
        // Each round sleeps 50 ms of real time for work on background threads, then moves the main
        // looper's clock by 50 ms so posted and delayed UI tasks run; the loop stops early only
        // when both the bitmap and a visibility report for ad 1003 are there, otherwise after 10
        // s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (picture.getDrawable() instanceof BitmapDrawable && AdsStubServer.getVisibilityReports("1003") > 0) {
                break;
            }
        }

        System.out.println("ad view: " + state[0]);
        System.out.println("  label: \"" + ((TextView) adView.findViewById(R.id.txtAdLabel)).getText() + "\"");
        Drawable drawable = picture.getDrawable();
        // The picture is reported only when it is visible and holds a bitmap; anything else prints
        // "none".
        if (picture.getVisibility() == View.VISIBLE && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six hex digits, so pixel
            // 0xFF336699 prints as #336699.
            System.out.printf("  picture: %dx%d, colour #%06X%n", bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(0, 0) & 0xFFFFFF);
        } else {
            System.out.println("  picture: none");
        }
        adView.performClick();
        // Robolectric records the activity the tap started instead of opening it; null when the
        // tap started none.
        Intent click = shadowOf(activity).getNextStartedActivity();
        System.out.println("  a tap opens: " + (click != null ? click.getData() : "nothing"));
        System.out.println("stand-in counted for ad 1003: " + AdsStubServer.getImpressions("1003") + " impression(s), "
                + AdsStubServer.getVisibilityReports("1003") + " visibility report(s)");
        AdsStubServer.stop();
    }
}
