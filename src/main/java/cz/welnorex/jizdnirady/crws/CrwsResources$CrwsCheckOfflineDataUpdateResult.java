/*
 * Holds the answer to an offline-data update check: a status code, an exception text, a message
 * and a new hash. For valid results these come from the capitalised JSON keys Status, Exception,
 * Message and NewHash. For invalid results all four become 0 or null. save and the ParcelReader
 * constructor move the four fields only for valid results, in the order status, exception,
 * message, newHash.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsResources$CrwsCheckOfflineDataUpdateResult extends CrwsBase$CrwsResult<CrwsResources$CrwsCheckOfflineDataUpdateParam> {
    public static final ParcelCreator
            CREATOR = new CreatorFactory(13);

    public String getException() {
        return this.exception;
    }

    public String getMessage() {
        return this.message;
    }

    public String getNewHash() {
        return this.newHash;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        super.save(parcelWriter, i);
        // The ParcelReader constructor applies the same test after the base fields, so the
        // optional block is read only where it was written.
        if (isValidResult()) {
            parcelWriter.write(this.status);
            parcelWriter.write(this.exception);
            parcelWriter.write(this.message);
            parcelWriter.write(this.newHash);
        }
    }

    private final int status;
    private final String exception;
    private final String message;
    private final String newHash;

    public CrwsResources$CrwsCheckOfflineDataUpdateResult(
            CrwsResources$CrwsCheckOfflineDataUpdateParam param, TaskErrors$ITaskError error,
            int status, String exception, String message, String newHash) {
        super(param, error);
        this.status = status;
        this.exception = exception;
        this.message = message;
        this.newHash = newHash;
    }

    public CrwsResources$CrwsCheckOfflineDataUpdateResult(
            CrwsResources$CrwsCheckOfflineDataUpdateParam param,
            JSONObject json) {
        super(param, json);
        if (isValidResult()) {
            // optInt returns 0 when Status is missing or not numeric, so a status of 0 can also
            // mean the key was absent.
            this.status = json.optInt("Status");
            this.exception = JsonHelper.optString("Exception", json);
            this.message = JsonHelper.optString("Message", json);
            this.newHash = JsonHelper.optString("NewHash", json);
            // The early return keeps each final field assigned exactly once. The defaults below
            // apply only to invalid results.
            return;
        }
        this.status = 0;
        this.exception = null;
        this.message = null;
        this.newHash = null;
    }

    public CrwsResources$CrwsCheckOfflineDataUpdateResult(
            ParcelReader parcelReader) {
        super(parcelReader);
        // The reads must follow the write order in save.
        if (isValidResult()) {
            this.status = parcelReader.readInt();
            this.exception = parcelReader.readString();
            this.message = parcelReader.readString();
            this.newHash = parcelReader.readString();
            return;
        }
        this.status = 0;
        this.exception = null;
        this.message = null;
        this.newHash = null;
    }
}
