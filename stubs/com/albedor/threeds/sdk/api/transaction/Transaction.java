/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * one authentication of a card payment.
 */
package com.albedor.threeds.sdk.api.transaction;

import android.app.Activity;

import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeParameters;
import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeStatusReceiver;

public interface Transaction {
    AuthenticationRequestParameters getAuthenticationRequestParameters();

    void doChallenge(Activity activity, ChallengeParameters parameters, ChallengeStatusReceiver receiver, int timeoutMinutes);

    ProgressView getProgressView(Activity activity);

    void close();

    /** The SDK's progress shown while the shop talks to the card issuer. */
    interface ProgressView {
        void showProgress();

        void hideProgress();
    }
}
