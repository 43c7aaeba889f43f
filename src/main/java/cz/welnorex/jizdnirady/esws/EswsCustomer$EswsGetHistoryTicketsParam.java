package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import dates.DateConstants;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import util.JourneyComparator;

/**
 * Request for history tickets: GET ESWS_APP_ID/customer/<customerID>/historyTickets2 with
 * deviceId, itemCount, an optional referenceTime and withAttachments.
 */
public class EswsCustomer$EswsGetHistoryTicketsParam extends EswsBase$EswsParam {
    private final String customerID;
    private final String deviceId;
    private final int itemCount;
    private final tb.c referenceTime;
    private final boolean withAttachments;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsGetHistoryTicketsParam(String customerID, String deviceId, int itemCount, tb.c referenceTime, boolean withAttachments) {
        this.customerID = customerID;
        this.deviceId = deviceId;
        this.itemCount = itemCount;
        this.referenceTime = referenceTime;
        this.withAttachments = withAttachments;
    }

    @Override
    public void addPathSegments(EswsApiConfig apiConfig, TaskContext taskContext, List<String> pathSegments) {
        pathSegments.add("ESWS_APP_ID");
        pathSegments.add("customer");
        pathSegments.add(this.customerID);
        pathSegments.add("historyTickets2");
    }

    @Override
    public void addQueryParams(EswsApiConfig apiConfig, TaskContext taskContext, Map<String, String> queryParams) {
        queryParams.put("deviceId", this.deviceId);
        // Numbers and booleans are sent as strings, so itemCount 20 becomes "20" and
        // withAttachments false becomes "false".
        queryParams.put("itemCount", String.valueOf(this.itemCount));
        // When referenceTime equals DateConstants.EMPTY the referenceTime key is left out of the
        // query entirely rather than sent empty.
        if (!JourneyComparator.equal(this.referenceTime, DateConstants.EMPTY)) {
            queryParams.put("referenceTime", CrwsDateFormatter.BIRTHDATE_FORMATTER.format(this.referenceTime));
        }

        queryParams.put("withAttachments", String.valueOf(this.withAttachments));
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public EswsCustomer$EswsGetTicketHistoryResult createResult(EswsApiConfig apiConfig, TaskContext taskContext, JSONObject jsonObject) throws JSONException {
        return new EswsCustomer$EswsGetTicketHistoryResult(this, jsonObject);
    }

    @Override
    public EswsCustomer$EswsGetTicketHistoryResult createErrorResult(EswsApiConfig apiConfig, TaskContext taskContext, TaskErrors$ITaskError error) {
        // Both info and history reference time stay null on error.
        return new EswsCustomer$EswsGetTicketHistoryResult(this, error, null, null);
    }

    /**
     * Field order here must match the ParcelReader constructor. Reordering either side misreads
     * every field after the change.
     */
    @Override
    public void save(ParcelWriter p, int flags) {
        p.write(this.customerID);
        p.write(this.deviceId);
        p.write(this.itemCount);
        p.write(this.referenceTime);
        p.write(this.withAttachments);
    }

    public EswsCustomer$EswsGetHistoryTicketsParam(ParcelReader p) {
        this.customerID = p.readString();
        this.deviceId = p.readString();
        this.itemCount = p.readInt();
        this.referenceTime = p.readDateTime();
        this.withAttachments = p.readBoolean();
    }

    static {
        CREATOR = new EswsCreatorFactory(11);
    }
}
