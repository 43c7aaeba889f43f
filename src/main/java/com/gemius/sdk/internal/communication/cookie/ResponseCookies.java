/*
 * Keeps only a response's Set-Cookie and Set-Cookie2 headers, matched case-insensitively and
 * stored under their original names. allowedBy filters each header's cookie strings through a
 * UserTrackingStrategy by the text before the first '='. It wraps the result in a new instance, so
 * the header selection runs again. getHeaderValues flattens all kept values, skipping nulls, into
 * one list.
 */
package com.gemius.sdk.internal.communication.cookie;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ResponseCookies {

    private static final String TAG = "ResponseCookies";

    private final Map<String, List<String>> cookieHeaders;

    public ResponseCookies(@Nullable Map<String, List<String>> headers) {
        this.cookieHeaders = getCookieHeaders(headers);
    }

    @NonNull
    private List<String> allowedByTrackingStrategy(List<String> headers, UserTrackingStrategy strategy) {
        List<String> allowedCookies = new ArrayList<>();
        if (headers != null) {
            for (String cookie : headers) {
                if (cookie == null) {
                    continue;
                }
                // Only the first '=' matters, so a value containing '=' does not change the name.
                int equalsIndex = cookie.indexOf('=');
                if (equalsIndex < 0) {
                    continue;
                }
                String cookieName = cookie.substring(0, equalsIndex);
                if (strategy.isCookieAllowed(cookieName)) {
                    SDKLog.v(TAG, "Allow cookie: " + cookieName);
                    allowedCookies.add(cookie);
                } else {
                    SDKLog.v(TAG, "Disallow cookie: " + cookieName);
                }
            }
        }
        return allowedCookies;
    }

    /**
     * A null map gives an empty map; matching lists are kept by reference, not copied.
     */
    private Map<String, List<String>> getCookieHeaders(Map<String, List<String>> headers) {
        Map<String, List<String>> cookieHeaders = new HashMap<>();
        if (headers != null) {
            for (String headerName : headers.keySet()) {
                // Null header names are skipped because equalsIgnoreCase cannot be called on them.
                if (headerName == null) {
                    continue;
                }
                if (isResponseCookieHeaderName(headerName)) {
                    cookieHeaders.put(headerName, headers.get(headerName));
                }
            }
        }

        return cookieHeaders;
    }

    private boolean isResponseCookieHeaderName(@NonNull String headerName) {
        return headerName.equalsIgnoreCase("Set-Cookie2") || headerName.equalsIgnoreCase("Set-Cookie");
    }

    public ResponseCookies allowedBy(UserTrackingStrategy strategy) {
        Map<String, List<String>> allowedCookieHeaders = new HashMap<>();
        for (Map.Entry<String, List<String>> cookieHeader : cookieHeaders.entrySet()) {
            List<String> allowedCookies = allowedByTrackingStrategy(cookieHeader.getValue(), strategy);
            // A kept header stays in the result even when all its cookies are disallowed, mapping
            // to an empty list.
            allowedCookieHeaders.put(cookieHeader.getKey(), allowedCookies);
        }
        return new ResponseCookies(allowedCookieHeaders);
    }

    @NonNull
    public Map<String, List<String>> asMap() {
        // Returns the internal map itself, so changes made through it affect this instance.
        return cookieHeaders;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResponseCookies that = (ResponseCookies) o;
        return Objects.equals(cookieHeaders, that.cookieHeaders);
    }

    @NonNull
    public List<String> getHeaderValues() {
        List<String> values = new ArrayList<>();
        // Values follow HashMap order over header names, so Set-Cookie and Set-Cookie2 values come
        // in no fixed order relative to each other.
        for (List<String> headerValues : cookieHeaders.values()) {
            if (headerValues == null) {
                continue;
            }
            for (String value : headerValues) {
                if (value != null) {
                    values.add(value);
                }
            }
        }

        return values;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cookieHeaders);
    }
}
