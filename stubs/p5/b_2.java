/*
 * Stand-in for the consent SDK's ConsentForm (UMP, shrunk name). show() asks the user in a plain
 * dialog to accept or reject all purposes and vendors, and stores the answer as the SDK does, in
 * the IAB TCF v2 keys of the default shared preferences: a '1' or '0' per purpose in
 * IABTCF_PurposeConsents and in IABTCF_VendorConsents. The dismissed listener then gets no error.
 */
package p5;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

public final class b_2 {

    public static final String KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    public static final String KEY_VENDOR_CONSENTS = "IABTCF_VendorConsents";
    public static final String KEY_GDPR_APPLIES = "IABTCF_gdprApplies";
    /** The ten purposes of the TCF v2 policy. */
    public static final int PURPOSES = 10;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(e error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissed) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy and consent")
                .setMessage("Do you agree to the storing of data and personalised ads by this app and its partners?")
                .setPositiveButton("Accept all", (d, which) -> answer(activity, true, dismissed))
                .setNegativeButton("Reject all", (d, which) -> answer(activity, false, dismissed))
                .setCancelable(false)
                .show();
    }

    private static void answer(Activity activity, boolean accepted, OnConsentFormDismissedListener dismissed) {
        StringBuilder purposes = new StringBuilder();
        for (int i = 0; i < PURPOSES; i++) {
            purposes.append(accepted ? '1' : '0');
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(KEY_GDPR_APPLIES, 1)
                .putString(KEY_PURPOSE_CONSENTS, purposes.toString())
                .putString(KEY_VENDOR_CONSENTS, accepted ? "1" : "0")
                .apply();
        dismissed.onConsentFormDismissed(null);
    }
}
