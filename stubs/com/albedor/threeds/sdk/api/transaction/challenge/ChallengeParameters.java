/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * the issuer's challenge as the shop passes it on.
 */
package com.albedor.threeds.sdk.api.transaction.challenge;

public class ChallengeParameters {
    public String threeDSServerTransactionID, acsRefNumber, acsSignedContent, acsTransactionID;

    public void set3DSServerTransactionID(String id) {
        threeDSServerTransactionID = id;
    }

    public void setAcsRefNumber(String number) {
        acsRefNumber = number;
    }

    public void setAcsSignedContent(String content) {
        acsSignedContent = content;
    }

    public void setAcsTransactionID(String id) {
        acsTransactionID = id;
    }
}
