/*
 * Stand-in for the Facebook sign-in service, which can't be had: readies the real Facebook SDK (as
 * the SDK's own init provider does on a device) with no application of the service behind it, and
 * with its background work (fetching the app's settings from the service) dropped, so the SDK's
 * login and logout calls run and no account is ever signed in.
 */
package cz.welnorex.stub.signin;

import android.content.Context;

import com.facebook.FacebookSdk;

public final class FacebookSdkStandIn {

    private FacebookSdkStandIn() {
    }

    public static synchronized void init(Context context) {
        if (FacebookSdk.isInitialized()) {
            return;
        }
        FacebookSdk.setExecutor(command -> { });
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setClientToken("0");
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }
}
