/* Stand-in for the consent SDK's UserMessagingPlatform (UMP, shrunk name): a(context) = the consent
   information, b(context, loaded, failed) = load the consent form (always loads). */
package p5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class f {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(b_2 form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(e error);
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public static void b(Context context, OnConsentFormLoadSuccessListener loaded, OnConsentFormLoadFailureListener failed) {
        new Handler(Looper.getMainLooper()).post(() -> loaded.onConsentFormLoadSuccess(new b_2()));
    }
}
