/*
 * Supplies a device ID based on the Google Advertising ID. getDeviceId first reads the ID stored
 * in the SDK's shared preferences, then asks getAdvertisingId for a current one. getAdvertisingId
 * uses an in-memory cache, then checks Play Services availability and fetches through
 * AdvertisingIdClient, writing any non-empty result back to preferences. A fetched ID wins, the
 * stored one is the fallback, and an empty string is returned when neither exists.
 */
package com.gemius.sdk.audience.internal.netpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;

import com.gemius.sdk.internal.Dependencies;
import com.gemius.sdk.internal.log.SDKLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class NetpanelDeviceIdProviderImpl implements NetpanelDeviceIdProvider {

    private static final String TAG = "GemiusSDK";

    /**
     * Instance field, so the cache lasts only as long as this provider object.
     */
    private String advertisingId;

    /**
     * Preferences key for the last non-empty ID fetched from Play Services.
     */
    private static final String PREF_ADVERTISING_ID = "pref_advertising_id";

    /**
     * Once the field is set by a fetch that gave a non-empty ID, later calls return it
     * without asking Play Services again.
     */
    private String getAdvertisingId(Context context) {
        if (advertisingId != null) {
            return advertisingId;
        }

        Context applicationContext = context.getApplicationContext();
        try {
            int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext);
            // Any status other than SUCCESS returns "" without fetching; the cache stays null, so
            // the next call checks availability again.
            if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
                return "";
            }
            advertisingId = null;
        } catch (NoClassDefFoundError | IllegalStateException e) {
            Log.e(TAG, "Google Play Services is REQUIRED for GemiusAudience and GemiusStream. " +
                    "Please add it to your project");
            Process.killProcess(Process.myPid());
        }

        // Load AdvertisingId using Google Play Services
        String fetchedId = getPlayServicesAdvertisingId(applicationContext);
        // Saved and cached only when non-empty, so a failed fetch keeps any previously stored ID.
        if (fetchedId != null && !fetchedId.isEmpty()) {
            saveAdvertisingId(applicationContext, fetchedId);
            advertisingId = fetchedId;
        }
        return fetchedId;
    }

    private String getAdvertisingIdFromSharedPrefs(Context context) {
        // Returns "" when nothing has been stored yet.
        return getSharedPrefs(context).getString(PREF_ADVERTISING_ID, "");
    }

    private String getPlayServicesAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A null Info gives ""; a null ID from getId() is treated like an empty one by the
            // null checks in getAdvertisingId and getDeviceId.
            return info != null ? info.getId() : "";
        } catch (GooglePlayServicesRepairableException | IOException | IllegalStateException e) {
            Log.e(TAG, "Gemius SDK needs GooglePlayServices to get Google Advertising ID", e);
            return "";
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, "GooglePlayServices not available now. Gemius SDK needs GooglePlayServices to get Google Advertising ID", e);
            return "";
        }
    }

    private SharedPreferences getSharedPrefs(Context context) {
        // Resolves the preferences through Dependencies.init on every call rather than holding
        // them in a field.
        return Dependencies.init(context).getGemiusSharedPreferences();
    }

    private void saveAdvertisingId(Context context, String adId) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getSharedPrefs(context).edit().putString(PREF_ADVERTISING_ID, adId).apply();
    }

    @NonNull
    @Override
    public String getDeviceId(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Read before the fetch, so the fallback is the value stored by an earlier call, not one
        // this call may save.
        String fromPrefs = getAdvertisingIdFromSharedPrefs(applicationContext);
        SDKLog.v("Saved advertising ID: " + fromPrefs);

        String advertisingId = getAdvertisingId(applicationContext);
        SDKLog.v("Acquired advertising ID: " + advertisingId);

        String deviceId;
        // Example: fetched "abc" with stored "old" gives "abc"; fetched "" with stored "old" gives
        // "old"; both empty gives "".
        if (advertisingId != null && !advertisingId.isEmpty()) {
            deviceId = advertisingId;

        } else if (fromPrefs != null && !fromPrefs.isEmpty()) {
            deviceId = fromPrefs;

        } else {
            deviceId = "";
        }

        SDKLog.v("Device ID: " + deviceId);
        return deviceId;
    }
}
