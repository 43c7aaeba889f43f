/*
 * Stand-in for the Gemius SDK's AudienceEvent. Nothing is sent to an audience-measurement
 * service: sendEvent writes the event (script, type, the extra parameters that pass the SDK's own
 * ExtraParamUtils check) to the SDK log.
 */
package com.gemius.sdk.audience;

import android.content.Context;

import com.gemius.sdk.audience.internal.ExtraParamUtils;
import com.gemius.sdk.internal.log.SDKLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class AudienceEvent extends BaseEvent {
    private static final String TAG = "AudienceEvent";

    private String scriptIdentifier;
    private EventType eventType;
    private final Map<String, String> extraParameters = new LinkedHashMap<>();

    public AudienceEvent(Context context) {
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void addExtraParameter(String key, String value) {
        if (ExtraParamUtils.validateExtraParam(TAG, key, value)) {
            extraParameters.put(key, value);
        }
    }

    public void sendEvent() {
        SDKLog.d(TAG, eventType + " " + scriptIdentifier + " " + extraParameters);
    }
}
