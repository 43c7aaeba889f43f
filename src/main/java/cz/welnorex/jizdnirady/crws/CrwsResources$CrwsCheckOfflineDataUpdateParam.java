/*
 * Builds a request that asks whether offline data identified by hash needs updating. The request
 * path is data/check. The query carries a fixed platform value, the app version taken from the app
 * context, and the hash. getServerUrl sends the request to serverUrlResources. createResult and
 * createErrorResult both produce CrwsResources$CrwsCheckOfflineDataUpdateResult objects, and only
 * hash is parcelled.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import device.ScreenSizeUtils;
import parcel.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsResources$CrwsCheckOfflineDataUpdateParam extends
        CrwsBase$CrwsParam {
    public static final ParcelCreator
            CREATOR = new CreatorFactory(12);

    public String getHash() {
        return this.hash;
    }

    /**
     * Each call returns a new list filled by addPathSegments, so callers may modify it freely.
     */
    @Override
    public ArrayList<String> getPathSegments(
            CrwsContext crwsContext, TaskContext taskContext) {
        ArrayList<String> arrayList = new ArrayList<>();
        addPathSegments(crwsContext, taskContext, arrayList);
        return arrayList;
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext,
                                TaskContext taskContext, List<String> list) {
        list.add("data");
        list.add("check");
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext,
                               Map<String, String> map) {
        map.put("plattform", "android");
        // crwsContext must be an AppHolder; any other context makes this cast throw
        // ClassCastException.
        map.put("version", ScreenSizeUtils.getAppVersion(((AppHolder) crwsContext).appContext));
        // The hash goes into the query as is, including when it is null.
        map.put("hash", this.hash);
    }

    @Override
    public CrwsResources$CrwsCheckOfflineDataUpdateResult createErrorResult(
            CrwsContext crwsContext,
            TaskContext taskContext, TaskErrors$ITaskError error) {
        // The error result gets status 0 and null strings, the same values the JSON constructor
        // uses for invalid results.
        return new CrwsResources$CrwsCheckOfflineDataUpdateResult(this,
                error, 0, null, null, null);
    }

    @Override
    public CrwsResources$CrwsCheckOfflineDataUpdateResult createResult(
            CrwsContext crwsContext, TaskContext taskContext,
            JSONObject json) {
        return new CrwsResources$CrwsCheckOfflineDataUpdateResult(this,
                json);
    }

    @Override
    public String getServerUrl() {
        // Uses the resources server URL rather than the one the base class would give.
        return CrwsBase$CrwsParam.serverUrlResources;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // hash is the only parcelled field.
        parcelWriter.write(this.hash);
    }

    private final String hash;

    public CrwsResources$CrwsCheckOfflineDataUpdateParam(String hash) {
        this.hash = hash;
    }

    public CrwsResources$CrwsCheckOfflineDataUpdateParam(ParcelReader parcelReader) {
        this.hash = parcelReader.readString();
    }
}
