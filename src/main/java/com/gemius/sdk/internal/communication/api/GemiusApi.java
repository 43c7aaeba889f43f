package com.gemius.sdk.internal.communication.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit definition of a single GET request that sends a TC string with a gdpr flag and returns
 * the raw response body as a String.
 */
public interface GemiusApi {

    @GET("https://tracking.example/gdprdata.js")
    Call<String> decodeTcString(@Query("gdpr_consent") String tcString, @Query("gdpr") int gdpr);
}
