package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataReader;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

/**
 * Result of putPassengers. It adds no fields, so all of its state lives in EswsBase$EswsResult.
 */
@Keep
public class EswsPrefs$EswsPutPrefsPassengersResult extends EswsBase$EswsResult<EswsPrefs$EswsPutPrefsPassengersParam> {

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPutPrefsPassengersResult readFrom(ApiDataReader reader) {
            return new EswsPrefs$EswsPutPrefsPassengersResult(reader);
        }

        @Override
        public EswsPrefs$EswsPutPrefsPassengersResult[] newArray(int size) {
            return new EswsPrefs$EswsPutPrefsPassengersResult[size];
        }
    };

    /**
     * Success path, built from the server's JSON.
     */
    public EswsPrefs$EswsPutPrefsPassengersResult(EswsPrefs$EswsPutPrefsPassengersParam param, JSONObject json) {
        super(param, json);
    }

    /**
     * Failure path, carrying the task error instead of JSON.
     */
    public EswsPrefs$EswsPutPrefsPassengersResult(EswsPrefs$EswsPutPrefsPassengersParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    public EswsPrefs$EswsPutPrefsPassengersResult(ApiDataReader reader) {
        super(reader);
    }

    /**
     * Only base-class state is written, which matches the reader constructor that delegates
     * straight to super.
     */
    @Override
    public void save(ApiDataWriter writer, int flags) {
        super.save(writer, flags);
    }
}
