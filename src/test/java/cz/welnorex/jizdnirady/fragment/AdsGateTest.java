/*
 * Launches the app through StartProgram with stored IAB TCF consent strings and an ads-off expiry
 * time. It then finds the search form, FjParamFragment, and inspects its ad views. The banner
 * loads only with consent and an expiry already past, and a future expiry hides the ad container.
 * The servers StartProgram uses are stopped after each test.
 */
package cz.welnorex.jizdnirady.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.host.StartProgram;

/**
 * The search form loads its banner only while no ads-off period is paid for and the user's
 * consent is stored (IAB TCF strings).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsGateTest {

    /**
     * One day in milliseconds, 86400000, used to place the expiry a day in the past or in the
     * future.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final StartProgram device = new StartProgram();

    @After
    public void stopServers() {
        device.stopServers();
    }

    @Test
    public void bannerLoadsWithConsentAndNoAdsOffPeriod() throws Exception {
        // An expiry a day ago means no paid period is running, so the banner view gets one child.
        FjParamFragment form = openSearchForm("1111111111", System.currentTimeMillis() - DAY);
        assertEquals(View.VISIBLE, form.adContainer.getVisibility());
        assertEquals("the stand-in's banner", 1, form.adView.getChildCount());
    }

    @Test
    public void noBannerDuringAnAdsOffPeriod() throws Exception {
        FjParamFragment form = openSearchForm("1111111111", System.currentTimeMillis() + DAY);
        assertEquals(View.GONE, form.adContainer.getVisibility());
        assertEquals(0, form.adView.getChildCount());
    }

    @Test
    public void noBannerWithoutConsent() throws Exception {
        // This consent string differs from the others only at its third position, 0 instead of 1,
        // and an expiry of 0 means no paid period.
        FjParamFragment form = openSearchForm("1101111111", 0);
        assertEquals(0, form.adView.getChildCount());
    }

    private FjParamFragment openSearchForm(String purposeConsents, long adsOffUntil) throws Exception {
        // commit writes synchronously, so the strings are stored before the launch reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_PurposeConsents", purposeConsents)
                .putString("IABTCF_VendorConsents", "1")
                .commit();
        // Set directly on the CommonDb before the launch, so the form sees it when it decides on
        // the banner.
        CommonApplication.getInstance().getCommonDb().expiryTime = adsOffUntil;
        Activity main = device.launch();
        // The form is searched for among the activity's fragments, and the test fails if none is
        // an FjParamFragment.
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FjParamFragment) {
                return (FjParamFragment) fragment;
            }
        }
        throw new AssertionError("the search form is not shown");
    }
}
