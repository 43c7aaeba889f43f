/*
 * Holds the cookies of an outgoing request as a header map keyed by "Cookie". One constructor
 * wraps an existing header map; the other builds a single "name=value; name=value" header from
 * Cookie objects. getCookies parses the header values back into Cookie objects, and allowedBy uses
 * that parse to keep only the cookies a UserTrackingStrategy permits, in a new instance. equals
 * and hashCode compare only the header maps.
 */
package com.gemius.sdk.internal.communication.cookie;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RequestCookies {

    private static final String TAG = "RequestCookies";

    private static final String COOKIE = "Cookie";

    /**
     * Only the entry under the key "Cookie" is ever read from this map.
     */
    private final Map<String, List<String>> cookieHeaders;

    public RequestCookies(@Nullable Map<String, List<String>> requestHeaders) {
        // A null map becomes an empty immutable map, so lookups need no null check.
        this.cookieHeaders = ensureNotNull(requestHeaders);
    }

    public RequestCookies(@NonNull List<Cookie> cookies) {
        this.cookieHeaders = toCookieHeadersMap(cookies);
    }

    @NonNull
    private Map<String, List<String>> ensureNotNull(@Nullable Map<String, List<String>> arg) {
        if (arg == null) {
            return Collections.emptyMap();
        }
        return arg;
    }

    /**
     * Splits on the first '=' only, so "a=b=c" gives value "b=c". Entries with no '=' or an empty
     * value, such as "a" or "a=", are logged and skipped.
     */
    private List<Cookie> parseCookies(@NonNull String[] cookiesInHeader) {
        List<Cookie> cookies = new ArrayList<>();
        for (String cookieLine : cookiesInHeader) {
            // trim removes the space left after splitting on ";", and the limit of 2 keeps any
            // further '=' in the value.
            String[] cookiePair = cookieLine.trim().split("=", 2);
            if (cookiePair.length < 2 || cookiePair[1].isEmpty()) {
                SDKLog.e(TAG, "Unexpected cookie format: " + cookieLine);
                continue;
            }
            String cookieName = ensureNotNull(cookiePair[0]);
            String cookieValue = ensureNotNull(cookiePair[1]);

            cookies.add(new Cookie(cookieName, cookieValue));
        }
        return cookies;
    }

    @NonNull
    private String ensureNotNull(@Nullable String arg) {
        return arg == null ? "" : arg;
    }

    @NonNull
    private Map<String, List<String>> toCookieHeadersMap(@NonNull List<Cookie> cookies) {
        Map<String, List<String>> map = new HashMap<>();
        if (cookies.isEmpty()) {
            // An empty list still creates a "Cookie" key with no values, so this instance is not
            // equal to one built from a null map, which has no key at all.
            map.put(COOKIE, Collections.<String>emptyList());
        } else {
            List<String> cookieValuesForTheSameHeader = new ArrayList<>();
            for (Cookie cookie : cookies) {
                cookieValuesForTheSameHeader.add(cookie.getName() + "=" + cookie.getValue());
            }
            // Example: cookies a=1 and b=2 become the single value "a=1; b=2".
            map.put(COOKIE, Collections.singletonList(TextUtils.join("; ", cookieValuesForTheSameHeader)));
        }
        return map;
    }

    @NonNull
    public RequestCookies allowedBy(UserTrackingStrategy strategy) {
        // Example: {"Cookie": ["a=1; b=2"]} with only a allowed gives {"Cookie": ["a=1"]}; with
        // none allowed it gives {"Cookie": []}. Malformed entries are already dropped by
        // getCookies.
        List<Cookie> allowedCookies = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            String cookieName = cookie.getName();
            if (strategy.isCookieAllowed(cookieName)) {
                SDKLog.v(TAG, "Allow cookie: " + cookieName);
                allowedCookies.add(cookie);
            } else {
                SDKLog.v(TAG, "Disallow cookie: " + cookieName);
            }
        }
        return new RequestCookies(allowedCookies);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RequestCookies that = (RequestCookies) o;
        return Objects.equals(cookieHeaders, that.cookieHeaders);
    }
    @NonNull
    public List<String> getCookieHeaderValues() {
        List<String> cookieValues = cookieHeaders.get(COOKIE);
        // A missing key gives an immutable empty list; otherwise the stored list itself is
        // returned.
        return cookieValues == null ? Collections.<String>emptyList() : cookieValues;
    }

    @NonNull
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();

        List<String> headerValues = getCookieHeaderValues();
        if (!headerValues.isEmpty()) {
            for (String cookiesInHeader : headerValues) {
                // Example: "a=1; b=2" splits into "a=1" and " b=2".
                String[] cookiesPerValue = cookiesInHeader.split(";");
                // Length 0 happens only for values made of nothing but semicolons, such as ";;".
                // An empty string gives [""], which parseCookies logs and skips.
                if (cookiesPerValue.length == 0) {
                    continue;
                }
                cookies.addAll(parseCookies(cookiesPerValue));
            }
        }

        return cookies;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cookieHeaders);
    }
}
