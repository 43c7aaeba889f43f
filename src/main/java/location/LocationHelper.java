package location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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

import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.location.LocPointEx;

/**
 * The device's location service, one per activity (BaseActivity.getLocationHelper), over the
 * platform's LocationManager (GPS and network providers). A request is answered on the main thread:
 * with the last known fix first when lastKnownFirst is set, with each new fix of the providers, and
 * once more with TYPE_FINAL when its timeout (if above 0) runs out. Without the location permission
 * a request asks for it once (PERMISSION_REQUEST_CODE); BaseActivity calls onStart when it is
 * granted. The listener is the activity when the owner tag is null, else the fragment added under
 * that tag; its answer 0 ends the request. Priority, maximum age, wanted accuracy and intervals are
 * not used.
 */
public class LocationHelper implements SessionHelper, Navigator {

    public static final int TYPE_FIX = 1;
    public static final int TYPE_FINAL = 2;

    /** BaseActivity calls onStart when the permission request with this code is granted. */
    public static final int PERMISSION_REQUEST_CODE = 111;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final FragmentActivity activity;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Request> requests = new ArrayList<>();
    /** The newest fix the providers reported while requests were open. */
    private LocPointEx fix = LocPointEx.INVALID;
    private boolean listening, permissionAsked;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fix = toLocPointEx(location);
            deliverAll(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final class Request {
        final String id;
        final String ownerTag;
        final Runnable timeout;

        Request(String id, String ownerTag) {
            this.id = id;
            this.ownerTag = ownerTag;
            this.timeout = () -> deliver(this, TYPE_FINAL, fix);
        }
    }

    public LocationHelper(FragmentActivity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static LocPointEx toLocPointEx(Location location) {
        return location == null ? LocPointEx.INVALID : new LocPointEx(new LocPoint(location.getLatitude(), location.getLongitude()),
                location.hasAccuracy() ? location.getAccuracy() : -1, location.getTime());
    }

    // ---- last known location ----

    /** The newest of the providers' last known fixes (none without the permission). */
    @Override
    public LocPointEx getLastLocation(Context context) {
        LocPointEx last = fix;
        if (hasLocationPermission(activity, false)) {
            for (String provider : PROVIDERS) {
                LocPointEx known = locationManager.getAllProviders().contains(provider)
                        ? toLocPointEx(locationManager.getLastKnownLocation(provider)) : LocPointEx.INVALID;
                if (known.isValid() && (!last.isValid() || known.time > last.time)) {
                    last = known;
                }
            }
        }
        return last;
    }

    public LocPointEx getLastLocInfo(Context context) {
        return getLastLocation(context);
    }

    public LocPointEx getLastLocPointEx(Context context) {
        return getLastLocation(context);
    }

    public LocPoint getLastLocPoint(Context context) {
        return getLastLocation(context).locPoint;
    }

    @Override
    public LocPoint getCurrentLocation(Context context) {
        return getLastLocation(context).locPoint;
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

    /** The permission was just granted: the open requests listen and get the last known fix. */
    public void onStart() {
        if (!requests.isEmpty()) {
            listen();
            deliverAll(getLastLocation(activity));
        }
    }

    // ---- requests ----

    @Override
    public void requestLocationUpdates(FragmentActivity activity, String id, String ownerTag, int priority, long timeoutMs,
            long maxAgeMs, float accuracyM, boolean lastKnownFirst) {
        start(id, ownerTag, timeoutMs, lastKnownFirst);
    }

    public void requestLocationUpdates(FragmentActivity activity, String id, Bundle extras, String ownerTag, int priority,
            long timeoutMs, long maxAgeMs, float accuracyM, int intervalS, long fastestIntervalMs,
            boolean lastKnownFirst, boolean keepListening) {
        start(id, ownerTag, timeoutMs, lastKnownFirst);
    }

    @Override
    public void requestLocation(FragmentActivity activity, String id, Bundle extras, String ownerTag, int priority,
            long timeoutMs, long maxAgeMs, float accuracyM, int intervalS, long fastestIntervalMs,
            boolean lastKnownFirst, boolean keepListening) {
        start(id, ownerTag, timeoutMs, lastKnownFirst);
    }

    public void addLocListener(FragmentActivity activity, String id, Bundle extras, String ownerTag, int priority,
            long timeoutMs, long maxAgeMs, float accuracyM, int intervalS, long fastestIntervalMs,
            boolean lastKnownFirst, boolean keepListening) {
        start(id, ownerTag, timeoutMs, lastKnownFirst);
    }

    /** Takes up a request again after the activity was recreated; it has no timeout. */
    public void reattachLocationUpdates(String id, String ownerTag) {
        start(id, ownerTag, 0, false);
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
            stopListening();
        }
    }

    @Override
    public void cancel(String id, String ownerTag) {
        stopLocationUpdates(id, ownerTag);
    }

    private void start(String id, String ownerTag, long timeoutMs, boolean lastKnownFirst) {
        stopLocationUpdates(id, ownerTag);
        Request r = new Request(id, ownerTag);
        requests.add(r);
        if (hasLocationPermission(activity, !permissionAsked)) {
            listen();
            LocPointEx last = getLastLocation(activity);
            if (lastKnownFirst && last.isValid()) {
                handler.post(() -> deliver(r, TYPE_FIX, last));
            }
        } else {
            permissionAsked = true;
        }
        if (timeoutMs > 0) {
            handler.postDelayed(r.timeout, timeoutMs);
        }
    }

    private void listen() {
        if (listening) {
            return;
        }
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
                listening = true;
            }
        }
    }

    private void stopListening() {
        if (listening) {
            locationManager.removeUpdates(listener);
            listening = false;
        }
    }

    private void deliverAll(LocPointEx location) {
        if (!location.isValid()) {
            return;
        }
        for (Request r : new ArrayList<>(requests)) {
            handler.post(() -> deliver(r, TYPE_FIX, location));
        }
    }

    private void deliver(Request r, int type, LocPointEx location) {
        if (!requests.contains(r)) {
            return;
        }
        if (activity.isDestroyed()) {
            requests.clear();
            stopListening();
            return;
        }
        Object owner = r.ownerTag == null ? activity : findFragment(activity.getSupportFragmentManager(), r.ownerTag);
        boolean done = type == TYPE_FINAL;
        if (owner instanceof LocationResultListener) {
            done |= ((LocationResultListener) owner).onLocationResult(new LocationResult(r.id, location), type) == 0;
        }
        if (done) {
            handler.removeCallbacks(r.timeout);
            requests.remove(r);
            if (requests.isEmpty()) {
                stopListening();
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
