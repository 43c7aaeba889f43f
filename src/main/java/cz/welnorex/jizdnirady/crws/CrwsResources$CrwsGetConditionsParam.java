/*
 * Requests a conditions document as HTML from the resources server. The one stored string, also
 * returned by getLanguage, is the only path segment. No query parameters are added, and the Accept
 * header asks for text/html. Results are CrwsResources$CrwsGetConditionsResult objects, and the
 * string is the only parcelled field.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsResources$CrwsGetConditionsParam extends CrwsBase$CrwsParam {
    public static final ParcelCreator CREATOR
            = new CreatorFactory(14);

    /**
     * Returns the same string that addPathSegments puts in the path.
     */
    public String getLanguage() {
        return this.urlPathSegment;
    }

    @Override
    public ArrayList<String> getPathSegments(CrwsContext crwsContext,
                                             TaskContext taskContext) {
        // Each call builds a new list from addPathSegments.
        ArrayList<String> arrayList = new ArrayList<>();
        addPathSegments(crwsContext, taskContext, arrayList);
        return arrayList;
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> list) {
        // The whole path is this one value. For example, "en" gives the segments ["en"].
        list.add(this.urlPathSegment);
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext, Map<String, String> map) {
    }

    @Override
    public String getAcceptHeader() {
        // Asks for HTML instead of the default the base class would send.
        return "text/html";
    }

    @Override
    public CrwsResources$CrwsGetConditionsResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // The error result has a null body.
        return new CrwsResources$CrwsGetConditionsResult(this, error, null);
    }

    @Override
    public CrwsResources$CrwsGetConditionsResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject json) {
        return new CrwsResources$CrwsGetConditionsResult(this, json);
    }

    @Override
    public String getServerUrl() {
        return CrwsBase$CrwsParam.serverUrlResources;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.urlPathSegment);
    }

    private final String urlPathSegment;

    public CrwsResources$CrwsGetConditionsParam(String urlPathSegment) {
        this.urlPathSegment = urlPathSegment;
    }

    public CrwsResources$CrwsGetConditionsParam(ParcelReader parcelReader) {
        this.urlPathSegment = parcelReader.readString();
    }
}
