/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * the stand-in engine's transaction: its ids and device data are made here, the encrypted device data of the real SDK is left empty, and a challenge (the card issuer's own screen) cannot be shown, so it ends as cancelled.
 */
package com.albedor.threeds.sdk.api.transaction;

import android.app.Activity;

import com.albedor.threeds.sdk.api.exceptions.SDKRuntimeException;
import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeParameters;
import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeStatusReceiver;

import java.util.UUID;

public final class StandInTransaction implements Transaction {
    private final AuthenticationRequestParameters parameters;
    private boolean closed;

    public StandInTransaction(String directoryServerId, String messageVersion) {
        parameters = new AuthenticationRequestParameters(UUID.randomUUID().toString(), "", "", "stand-in-" + directoryServerId,
                "STAND-IN", messageVersion);
    }

    private void checkOpen() {
        if (closed) {
            throw new SDKRuntimeException("transaction closed");
        }
    }

    @Override
    public AuthenticationRequestParameters getAuthenticationRequestParameters() {
        checkOpen();
        return parameters;
    }

    @Override
    public void doChallenge(Activity activity, ChallengeParameters challengeParameters, ChallengeStatusReceiver receiver, int timeoutMinutes) {
        checkOpen();
        activity.runOnUiThread(receiver::cancelled);
    }

    @Override
    public ProgressView getProgressView(Activity activity) {
        checkOpen();
        return new ProgressView() {
            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        };
    }

    @Override
    public void close() {
        closed = true;
    }
}
