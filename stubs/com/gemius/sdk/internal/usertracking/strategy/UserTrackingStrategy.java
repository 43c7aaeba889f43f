/* Stand-in for the Gemius SDK's user-tracking strategy: which cookies the user's consent allows. */
package com.gemius.sdk.internal.usertracking.strategy;

public interface UserTrackingStrategy {
    boolean isCookieAllowed(String cookieName);
}
