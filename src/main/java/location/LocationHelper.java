package location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.location.LocPointEx;

/**
 * Stand-in for the device's location service, one per activity (BaseActivity.getLocationHelper).
 * There is no positioning here: the device has no fix until the host (the start command) or a
 * test sets one with setDeviceLocation. A request is answered on the main thread: with the fix
 * (TYPE_FIX) as soon as there is one, again whenever the fix changes, and once more with
 * TYPE_FINAL when its timeout (if above 0) runs out. The listener is the activity when the owner
 * tag is null, else the fragment added under that tag; its answer 0 ends the request. The other
 * request arguments (priority, maximum age, wanted accuracy, intervals) tune a real service's
 * updates and are not used by the stand-in.
 */
public class LocationHelper implements SessionHelper, Navigator {

    public static final int TYPE_FIX = 1;
    public static final int TYPE_FINAL = 2;

    /** BaseActivity calls onStart when the permission request with this code is granted. */
    public static final int PERMISSION_REQUEST_CODE = 111;

    private static LocPointEx deviceLocation = LocPointEx.INVALID;

    /** Helpers with open requests, told when the device's fix changes. */
    private static final Set<LocationHelper> listening = new LinkedHashSet<>();

    private final FragmentActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Request> requests = new ArrayList<>();

    private final class Request {
        final String id;
        final String ownerTag;
        final Runnable timeout;

        Request(String id, String ownerTag) {
            this.id = id;
            this.ownerTag = ownerTag;
            this.timeout = () -> deliver(this, TYPE_FINAL);
        }
    }

    public LocationHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Gives the device a fix now (accuracy in metres) and passes it to the open requests. */
    public static void setDeviceLocation(double lat, double lon, float accuracyM) {
        setDeviceLocation(new LocPointEx(new LocPoint(lat, lon), accuracyM, System.currentTimeMillis()));
    }

    public static void setDeviceLocation(LocPointEx location) {
        deviceLocation = location;
        for (LocationHelper helper : new ArrayList<>(listening)) {
            helper.deliverAll();
        }
    }

    /** Forgets the fix (and, for tests, the open requests). */
    public static void reset() {
        deviceLocation = LocPointEx.INVALID;
        listening.clear();
    }

    // ---- last known location ----

    @Override
    public LocPointEx getLastLocation(Context context) {
        return deviceLocation;
    }

    public LocPointEx getLastLocInfo(Context context) {
        return deviceLocation;
    }

    public LocPointEx getLastLocPointEx(Context context) {
        return deviceLocation;
    }

    public LocPoint getLastLocPoint(Context context) {
        return deviceLocation.locPoint;
    }

    @Override
    public LocPoint getCurrentLocation(Context context) {
        return deviceLocation.locPoint;
    }

    /** A valid fix no older than maxAgeMs whose accuracy radius is at most accuracyM metres. */
    @Override
    public boolean isAccurateEnough(LocPointEx location, long maxAgeMs, float accuracyM) {
        return location.isValid() && location.accuracy >= 0 && location.accuracy <= accuracyM
                && System.currentTimeMillis() - location.time <= maxAgeMs;
    }

    @Override
    public boolean isAccurate(LocPointEx location, long maxAgeMs, float accuracyM) {
        return isAccurateEnough(location, maxAgeMs, accuracyM);
    }

    // ---- permission ----

    /** Whether the app may read the location; with request set, asks the user when it may not. */
    public boolean hasLocationPermission(Activity activity, boolean request) {
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted && request) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
        return granted;
    }

    /** Answers the open requests again (the permission was just granted). */
    public void onStart() {
        deliverAll();
    }

    // ---- requests ----

    @Override
    public void requestLocationUpdates(FragmentActivity activity, String id, String ownerTag, int priority, long timeoutMs,
            long maxAgeMs, float accuracyM, boolean lastKnownFirst) {
        start(id, ownerTag, timeoutMs);
    }

    public void requestLocationUpdates(FragmentActivity activity, String id, Bundle extras, String ownerTag, int priority,
            long timeoutMs, long maxAgeMs, float accuracyM, int intervalS, long fastestIntervalMs,
            boolean lastKnownFirst, boolean keepListening) {
        start(id, ownerTag, timeoutMs);
    }

    @Override
    public void requestLocation(FragmentActivity activity, String id, Bundle extras, String ownerTag, int priority,
            long timeoutMs, long maxAgeMs, float accuracyM, int intervalS, long fastestIntervalMs,
            boolean lastKnownFirst, boolean keepListening) {
        start(id, ownerTag, timeoutMs);
    }

    public void addLocListener(FragmentActivity activity, String id, Bundle extras, String ownerTag, int priority,
            long timeoutMs, long maxAgeMs, float accuracyM, int intervalS, long fastestIntervalMs,
            boolean lastKnownFirst, boolean keepListening) {
        start(id, ownerTag, timeoutMs);
    }

    /** Takes up a request again after the activity was recreated; it has no timeout. */
    public void reattachLocationUpdates(String id, String ownerTag) {
        start(id, ownerTag, 0);
    }

    @Override
    public void stopLocationUpdates(String id, String ownerTag) {
        for (Iterator<Request> it = requests.iterator(); it.hasNext(); ) {
            Request r = it.next();
            if (r.id.equals(id) && (ownerTag == null ? r.ownerTag == null : ownerTag.equals(r.ownerTag))) {
                handler.removeCallbacks(r.timeout);
                it.remove();
            }
        }
        if (requests.isEmpty()) {
            listening.remove(this);
        }
    }

    @Override
    public void cancel(String id, String ownerTag) {
        stopLocationUpdates(id, ownerTag);
    }

    private void start(String id, String ownerTag, long timeoutMs) {
        stopLocationUpdates(id, ownerTag);
        Request r = new Request(id, ownerTag);
        requests.add(r);
        listening.add(this);
        if (deviceLocation.isValid()) {
            handler.post(() -> deliver(r, TYPE_FIX));
        }
        if (timeoutMs > 0) {
            handler.postDelayed(r.timeout, timeoutMs);
        }
    }

    private void deliverAll() {
        if (!deviceLocation.isValid()) {
            return;
        }
        for (Request r : new ArrayList<>(requests)) {
            handler.post(() -> deliver(r, TYPE_FIX));
        }
    }

    private void deliver(Request r, int type) {
        if (!requests.contains(r)) {
            return;
        }
        if (activity.isDestroyed()) {
            requests.clear();
            listening.remove(this);
            return;
        }
        Object owner = r.ownerTag == null ? activity : findFragment(activity.getSupportFragmentManager(), r.ownerTag);
        boolean done = type == TYPE_FINAL;
        if (owner instanceof LocationResultListener) {
            done |= ((LocationResultListener) owner).onLocationResult(new LocationResult(r.id, deviceLocation), type) == 0;
        }
        if (done) {
            handler.removeCallbacks(r.timeout);
            requests.remove(r);
            if (requests.isEmpty()) {
                listening.remove(this);
            }
        }
    }

    private static Fragment findFragment(FragmentManager fm, String tag) {
        for (Fragment f : fm.getFragments()) {
            if (tag.equals(f.getTag())) {
                return f;
            }
            Fragment child = f.isAdded() ? findFragment(f.getChildFragmentManager(), tag) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
