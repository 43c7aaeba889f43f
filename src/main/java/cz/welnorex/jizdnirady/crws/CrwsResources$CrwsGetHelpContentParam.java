/*
 * Requests help content as HTML from the resources server at the path "help". The query carries a
 * fixed platform value plus version and language. version, language and urlHash are all parcelled,
 * in that order, by save and the ParcelReader constructor. Results are
 * CrwsResources$CrwsGetHelpContentResult objects.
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

public class CrwsResources$CrwsGetHelpContentParam extends CrwsBase$CrwsParam {
    public static final ParcelCreator CREATOR = new CreatorFactory(16);

    public String getVersion() {
        return this.version;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getUrlHash() {
        return this.urlHash;
    }

    @Override
    public ArrayList<String> getPathSegments(CrwsContext crwsContext, TaskContext taskContext) {
        // Each call builds a new list from addPathSegments.
        ArrayList<String> arrayList = new ArrayList<>();
        addPathSegments(crwsContext, taskContext, arrayList);
        return arrayList;
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> list) {
        list.add("help");
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext, Map<String, String> map) {
        map.put("plattform", "android");
        // version and language go into the query exactly as given to the constructor.
        map.put("version", this.version);
        map.put("language", this.language);
    }

    @Override
    public void addFragmentParam(CrwsContext crwsContext, TaskContext taskContext, String fragment) {
    }

    @Override
    public String getAcceptHeader() {
        // Asks for HTML instead of the base default.
        return "text/html";
    }

    @Override
    public CrwsResources$CrwsGetHelpContentResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // The error result has a null body.
        return new CrwsResources$CrwsGetHelpContentResult(this, error, null);
    }

    @Override
    public CrwsResources$CrwsGetHelpContentResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject json) {
        return new CrwsResources$CrwsGetHelpContentResult(this, json);
    }

    @Override
    public String getServerUrl() {
        return CrwsBase$CrwsParam.serverUrlResources;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // This order must match the reads in the ParcelReader constructor.
        parcelWriter.write(this.version);
        parcelWriter.write(this.language);
        parcelWriter.write(this.urlHash);
    }

    private final String version;
    private final String language;
    private final String urlHash;

    public CrwsResources$CrwsGetHelpContentParam(String version, String language, String urlHash) {
        this.version = version;
        this.language = language;
        this.urlHash = urlHash;
    }

    public CrwsResources$CrwsGetHelpContentParam(ParcelReader parcelReader) {
        this.version = parcelReader.readString();
        this.language = parcelReader.readString();
        this.urlHash = parcelReader.readString();
    }
}
