package com.gemius.sdk.internal.communication.api;

import ed.d_2;

import hd.f;
import hd.t_2;

public interface GemiusApi {

    /**
     * The response body is read as a String and parsed by DecodeTcStringResponseParser.
     */
    @f("https://tracking.example/gdprdata.js")
    d_2<String> decodeTcString(@t_2("gdpr_consent") String tcString, @t_2("gdpr") int gdpr);
}
