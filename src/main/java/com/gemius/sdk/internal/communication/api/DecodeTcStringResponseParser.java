/*
 * Extracts consent purpose flags from a response body. parseResponse finds the first "gdprdata =
 * [...]" list of 0/1 values, and getAllowedPurposes turns it into a TcfPurposes set holding the
 * 1-based purpose IDs of the positions set to 1. A null body or a missing list throws instead of
 * returning an empty set.
 */
package com.gemius.sdk.internal.communication.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.usertracking.tcf.TcfPurposes;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecodeTcStringResponseParser {

    private static final String TAG = "DecodeTcStringResponseP";

    /**
     * Accepts only a non-empty bracketed list of single 0 or 1 digits separated by commas, with
     * optional whitespace, e.g. "gdprdata = [1, 0,1]".
     */
    private final Pattern gdprDataPattern = Pattern.compile("gdprdata\\s*=\\s*\\[\\s*(?:[01]\\s*,\\s*)*[01]\\s*]");
    private final Pattern zeroOrOnePattern = Pattern.compile("[01]");

    @NonNull
    private TcfPurposes getAllowedPurposes(@NonNull String commaSeparatedValues) {
        // Runs over the whole matched text, but the "gdprdata" prefix holds no 0 or 1 digits, so
        // only the list entries are counted.
        Matcher m = zeroOrOnePattern.matcher(commaSeparatedValues);
        Set<Integer> allowedPurposes = new HashSet<>();
        int purposeId = 0;
        while (m.find()) {
            if ("1".equals(m.group())) {
                // Purpose IDs are position plus one, so "[1,0,1]" yields {1, 3}.
                allowedPurposes.add(purposeId + 1);
            }
            purposeId++;
        }
        return new TcfPurposes(allowedPurposes);
    }

    @NonNull
    public TcfPurposes parseResponse(@Nullable String responseBody) {
        if (responseBody == null) {
            throw new NullPointerException("Response body is null");
        }

        Matcher m = gdprDataPattern.matcher(responseBody);
        String gdprData;
        if (m.find()) {
            gdprData = m.group();
        } else {
            // The exception message includes the entire response body.
            throw new RuntimeException("GDPR data not found in response body: " + responseBody);
        }

        if (gdprData == null) {
            throw new RuntimeException("GDPR data is null");
        }
        SDKLog.d(TAG, "Found GDPR data: " + gdprData);

        return getAllowedPurposes(gdprData);
    }
}
