/*
 * Stand-in for the consent SDK's ConsentInformation (UMP, shrunk name; the SDK is not served). The
 * stand-in treats the user as one who must be asked: the status is REQUIRED (2) until the form
 * has been answered, then OBTAINED (3); the form is always available. The answer is kept where the
 * SDK keeps it, in the IAB TCF keys of the default shared preferences.
 */
package p5;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class c_2 {

    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    private final Context context;

    c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(e error);
    }

    public void requestConsentInfoUpdate(Activity activity, d_2 params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(b_2.KEY_PURPOSE_CONSENTS) ? OBTAINED : REQUIRED;
    }
}
