/* Stand-in for the Gemius SDK's audience event base: the event types the app sends. */
package com.gemius.sdk.audience;

public abstract class BaseEvent {
    public enum EventType {
        FULL_PAGEVIEW
    }
}
