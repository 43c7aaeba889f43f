/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * how a challenge ends.
 */
package com.albedor.threeds.sdk.api.transaction.challenge;

public interface ChallengeStatusReceiver {
    void completed(String transactionStatus);

    void cancelled();

    void timedout();

    void protocolError(String errorDetails);

    void runtimeError(String errorMessage);
}
