/*
 * Carries the help text returned for a CrwsResources$CrwsGetHelpContentParam request. The body
 * comes from the response's "body" key when the result is valid and is null otherwise. save and
 * the ParcelReader constructor include the body only for valid results, so both depend on the same
 * validity test.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsResources$CrwsGetHelpContentResult extends CrwsBase$CrwsResult<CrwsResources$CrwsGetHelpContentParam> {
    public static final ParcelCreator
            CREATOR = new CreatorFactory(17);

    public String getBody() {
        return this.body;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        super.save(parcelWriter, i);
        // The ParcelReader constructor checks validity at the same point, so the body is read only
        // when it was written.
        if (isValidResult()) {
            parcelWriter.write(this.body);
        }
    }

    private final String body;

    public CrwsResources$CrwsGetHelpContentResult(CrwsResources$CrwsGetHelpContentParam param, TaskErrors$ITaskError error, String body) {
        super(param, error);
        this.body = body;
    }

    public CrwsResources$CrwsGetHelpContentResult(CrwsResources$CrwsGetHelpContentParam param, JSONObject json) {
        super(param, json);
        if (isValidResult()) {
            // Reads the body only for valid results; an invalid result leaves it null.
            this.body = JsonHelper.optString("body", json);
        } else {
            this.body = null;
        }
    }

    public CrwsResources$CrwsGetHelpContentResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            this.body = parcelReader.readString();
        } else {
            this.body = null;
        }
    }
}
