/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * an error of the SDK.
 */
package com.albedor.threeds.sdk.api.exceptions;

public class SDKRuntimeException extends RuntimeException {
    public SDKRuntimeException(String message) {
        super(message);
    }
}
