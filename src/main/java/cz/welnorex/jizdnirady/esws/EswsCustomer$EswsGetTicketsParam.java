package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Request for current tickets: GET ESWS_APP_ID/customer/<customerID>/tickets2 with deviceId,
 * checkExistsHistoryTicket and withAttachments.
 */
public class EswsCustomer$EswsGetTicketsParam extends EswsBase$EswsParam {
    private final String customerID;
    private final String deviceId;
    private final boolean checkExistsHistoryTicket;
    private final boolean withAttachments;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsGetTicketsParam(String customerID, String deviceId, boolean checkExistsHistoryTicket, boolean withAttachments) {
        this.customerID = customerID;
        this.deviceId = deviceId;
        this.checkExistsHistoryTicket = checkExistsHistoryTicket;
        this.withAttachments = withAttachments;
    }

    @Override
    public void addPathSegments(EswsApiConfig apiConfig, TaskContext taskContext, List<String> pathSegments) {
        pathSegments.add("ESWS_APP_ID");
        pathSegments.add("customer");
        pathSegments.add(this.customerID);
        pathSegments.add("tickets2");
    }

    @Override
    public void addQueryParams(EswsApiConfig apiConfig, TaskContext taskContext, Map<String, String> queryParams) {
        // All three parameters are always sent. The booleans go out as "true" or "false".
        queryParams.put("deviceId", this.deviceId);
        queryParams.put("checkExistsHistoryTicket", String.valueOf(this.checkExistsHistoryTicket));
        queryParams.put("withAttachments", String.valueOf(this.withAttachments));
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public EswsCustomer$EswsGetTicketsResult createResult(EswsApiConfig apiConfig, TaskContext taskContext, JSONObject jsonObject) throws JSONException {
        return new EswsCustomer$EswsGetTicketsResult(this, jsonObject);
    }

    @Override
    public EswsCustomer$EswsGetTicketsResult createErrorResult(EswsApiConfig apiConfig, TaskContext taskContext, TaskErrors$ITaskError error) {
        // An error result leaves info and history reference time null.
        return new EswsCustomer$EswsGetTicketsResult(this, error, null, null);
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        // Write order must match the ParcelReader constructor: two strings, then
        // checkExistsHistoryTicket, then withAttachments. Swapping the two booleans would silently
        // exchange their values.
        p.write(this.customerID);
        p.write(this.deviceId);
        p.write(this.checkExistsHistoryTicket);
        p.write(this.withAttachments);
    }

    public EswsCustomer$EswsGetTicketsParam(ParcelReader p) {
        this.customerID = p.readString();
        this.deviceId = p.readString();
        this.checkExistsHistoryTicket = p.readBoolean();
        this.withAttachments = p.readBoolean();
    }

    static {
        CREATOR = new EswsCreatorFactory(14);
    }
}
