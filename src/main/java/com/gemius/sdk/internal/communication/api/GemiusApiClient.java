/*
 * Sends a TC string through GemiusApi and reports the outcome to a ResultListener. A successful
 * HTTP response is parsed by DecodeTcStringResponseParser into TcfPurposes. Parse failures,
 * non-2xx codes and transport failures all go to onError. The returned Call lets the caller cancel
 * the queued request.
 */
package com.gemius.sdk.internal.communication.api;

import androidx.annotation.NonNull;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.usertracking.tcf.TcfPurposes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GemiusApiClient {

    private static final String TAG = "GemiusApiClient";

    private final GemiusApi gemiusApi;

    public GemiusApiClient(GemiusApi gemiusApi) {
        this.gemiusApi = gemiusApi;
    }

    public Call<String> decodeTcString(@NonNull String tcfString, @NonNull final ResultListener<TcfPurposes> listener) {
        // The gdpr flag is always sent as 1.
        Call<String> call = gemiusApi.decodeTcString(tcfString, 1);

        // The request is queued and this method returns before either callback runs.
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    TcfPurposes purposes;
                    try {
                        purposes = new DecodeTcStringResponseParser().parseResponse(response.body());
                    } catch (Throwable throwable) {
                        SDKLog.e(TAG, "Failed to parse decoded TC String response body", throwable);
                        listener.onError(throwable);
                        return;
                    }
                    // Called outside the try, so an exception thrown by the listener is not
                    // reported as a parse failure.
                    listener.onSuccess(purposes);

                } else {
                    // A non-2xx status such as 404 becomes an error carrying the code and message,
                    // and the body is not parsed.
                    listener.onError(new RuntimeException("HTTP error, code: " + response.code() + " message: " + response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                listener.onError(t);
            }
        });
        return call;
    }

    /**
     * Each path through decodeTcString's callbacks ends in one call to one of these two methods.
     */
    public interface ResultListener<T> {

        void onSuccess(@NonNull T result);

        void onError(@NonNull Throwable throwable);
    }
}
