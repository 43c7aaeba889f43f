package location;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.location.LocPointEx;

/** The location service as the departures form and the timetable selector use it; LocationHelper implements it. */
public interface Navigator {

    LocPoint getCurrentLocation(Context context);

    LocPointEx getLastLocation(Context context);

    void requestLocation(FragmentActivity activity, String id, Bundle extras, String ownerTag, int priority,
            long timeoutMs, long maxAgeMs, float accuracyM, int intervalS, long fastestIntervalMs,
            boolean lastKnownFirst, boolean keepListening);

    void cancel(String id, String ownerTag);

    boolean isAccurate(LocPointEx location, long maxAgeMs, float accuracyM);
}
