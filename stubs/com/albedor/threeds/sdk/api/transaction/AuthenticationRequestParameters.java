/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * the device's part of an authentication, sent to the shop.
 */
package com.albedor.threeds.sdk.api.transaction;

public final class AuthenticationRequestParameters {
    private final String sdkTransactionId, deviceData, sdkEphemeralPublicKey, sdkAppId, sdkReferenceNumber, messageVersion;

    public AuthenticationRequestParameters(String sdkTransactionId, String deviceData, String sdkEphemeralPublicKey, String sdkAppId,
                                           String sdkReferenceNumber, String messageVersion) {
        this.sdkTransactionId = sdkTransactionId;
        this.deviceData = deviceData;
        this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
        this.sdkAppId = sdkAppId;
        this.sdkReferenceNumber = sdkReferenceNumber;
        this.messageVersion = messageVersion;
    }

    public String getSDKTransactionID() {
        return sdkTransactionId;
    }

    public String getDeviceData() {
        return deviceData;
    }

    public String getSDKEphemeralPublicKey() {
        return sdkEphemeralPublicKey;
    }

    public String getSDKAppID() {
        return sdkAppId;
    }

    public String getSDKReferenceNumber() {
        return sdkReferenceNumber;
    }

    public String getMessageVersion() {
        return messageVersion;
    }
}
