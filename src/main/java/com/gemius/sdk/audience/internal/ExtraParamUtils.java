/*
 * Filters extra-parameter key/value pairs, logging and dropping any pair whose key or value is
 * null. withoutInvalidExtraParams runs the single-pair check validateExtraParam on each map entry
 * and builds a new map from the pairs that pass.
 */
package com.gemius.sdk.audience.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.UserLog;

import java.util.HashMap;
import java.util.Map;

public final class ExtraParamUtils {

    private ExtraParamUtils() {
    }

    /**
     * The key is checked first, so a pair with both parts null logs only the null-key message;
     * returns true only when both are non-null.
     */
    public static boolean validateExtraParam(@NonNull String logTag, @Nullable String key, @Nullable String value) {
        if (key == null) {
            UserLog.e(logTag, "Extra parameter will be ignored because key is null: " + key + " -> " + value);
            return false;

        } else if (value == null) {
            UserLog.e(logTag, "Extra parameter will be ignored because value is null: " + key + " -> " + value);
            return false;
        }
        return true;
    }

    @Nullable
    public static Map<String, String> withoutInvalidExtraParams(String logTag, Map<String, String> extraParams) {
        if (extraParams == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> param : extraParams.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            if (validateExtraParam(logTag, key, value)) {
                result.put(key, value);
            }
        }
        return result;
    }
}
