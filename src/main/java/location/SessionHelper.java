package location;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import cz.welnorex.jizdnirady.lib.location.LocPointEx;

/** The location service as the connection search form uses it; LocationHelper implements it. */
public interface SessionHelper {

    LocPointEx getLastLocation(Context context);

    void requestLocationUpdates(FragmentActivity activity, String id, String ownerTag, int priority, long timeoutMs,
            long maxAgeMs, float accuracyM, boolean lastKnownFirst);

    void stopLocationUpdates(String id, String ownerTag);

    boolean isAccurateEnough(LocPointEx location, long maxAgeMs, float accuracyM);
}
