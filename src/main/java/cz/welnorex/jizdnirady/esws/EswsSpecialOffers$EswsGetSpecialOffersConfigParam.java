package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskInterface;
import cz.welnorex.jizdnirady.lib.task.ws.WsConnection;
import cz.welnorex.jizdnirady.lib.task.ws.WsResult;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Fetches the special-offers configuration. A non-empty versionTimestamp lets the server answer
 * 304 when nothing has changed.
 */
public class EswsSpecialOffers$EswsGetSpecialOffersConfigParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(11);
    private final String versionTimestamp;

    public EswsSpecialOffers$EswsGetSpecialOffersConfigParam() {
        this("");
    }

    @Override
    public void addPathSegments(EswsContext context, TaskInterface task, List<String> list) {
        list.add("YOUR_ESWS_APP_ID");
        list.add("enum");
        list.add("specialOffers");
    }

    @Override
    public void addQueryParams(EswsContext context, TaskInterface task, Map<String, String> map) {
        // An empty timestamp sends no parameter, which asks for the full configuration.
        if (!this.versionTimestamp.isEmpty()) {
            map.put("versionTimestamp", this.versionTimestamp);
        }
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public boolean isResponseCodeValid(int responseCode) {
        // 304 is accepted on top of whatever the base class accepts, so a not-modified answer
        // counts as valid.
        return responseCode == 304 || super.isResponseCodeValid(responseCode);
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.write(this.versionTimestamp);
    }

    public EswsSpecialOffers$EswsGetSpecialOffersConfigParam(String versionTimestamp) {
        // null is stored as "", so addQueryParams and save never see a null timestamp.
        this.versionTimestamp = versionTimestamp == null ? "" : versionTimestamp;
    }

    @Override
    public EswsSpecialOffers$EswsGetSpecialOffersConfigResult createErrorResult(EswsContext context, TaskInterface task, TaskErrors$ITaskError error) {
        return new EswsSpecialOffers$EswsGetSpecialOffersConfigResult(this, error, null);
    }

    @Override
    public EswsSpecialOffers$EswsGetSpecialOffersConfigResult createResult(EswsContext context, TaskInterface task, JSONObject json) throws JSONException {
        return new EswsSpecialOffers$EswsGetSpecialOffersConfigResult(this, json);
    }

    @Override
    public WsResult createResult(TaskContext taskContext, TaskInterface task, WsConnection response, OutputStream outputStream) {
        try {
            // 304: the configuration for the sent versionTimestamp has not changed
            if (response.connection.getResponseCode() == 304) {
                // Such a result has notModified set and carries no regions and an empty timestamp.
                return new EswsSpecialOffers$EswsGetSpecialOffersConfigResult(this);
            }
        } catch (IOException ignored) {
        }
        // If the response code cannot be read, or it is not 304, the response goes through the
        // normal JSON parsing path.
        return super.createResult(taskContext, task, response, outputStream);
    }

    public EswsSpecialOffers$EswsGetSpecialOffersConfigParam(ParcelReader parcelReader) {
        this.versionTimestamp = parcelReader.readString();
    }
}
