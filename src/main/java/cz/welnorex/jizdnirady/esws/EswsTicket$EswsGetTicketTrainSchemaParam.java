package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskExecutor;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * POST .../tickets/{ticketId}/{back}/{connectionTrain}/ticketTrainSchema with a caller-supplied
 * JSON body.
 */
public class EswsTicket$EswsGetTicketTrainSchemaParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(27);
    private final boolean back;
    private final int connectionTrain;
    /**
     * Kept as a string so it can be written to a parcel. It is parsed only when the request is
     * built.
     */
    private final String postContent;
    private final String ticketId;

    public EswsTicket$EswsGetTicketTrainSchemaParam(String ticketId, boolean back, int connectionTrain, String postContent) {
        this.ticketId = ticketId;
        this.back = back;
        this.connectionTrain = connectionTrain;
        this.postContent = postContent;
    }

    /**
     * Read order must match save: ticketId, back, connectionTrain, postContent.
     */
    public EswsTicket$EswsGetTicketTrainSchemaParam(ParcelReader in) {
        ticketId = in.readString();
        back = in.readBoolean();
        connectionTrain = in.readInt();
        postContent = in.readString();
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        pathSegments.add("tickets");
        pathSegments.add(ticketId);
        // Rendered as text: for example false and 2 become the segments "false" and "2".
        pathSegments.add(String.valueOf(back));
        pathSegments.add(String.valueOf(connectionTrain));
        pathSegments.add("ticketTrainSchema");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
    }

    @Override
    public EswsTicket$EswsGetTicketTrainSchemaResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError taskError) {
        return new EswsTicket$EswsGetTicketTrainSchemaResult(this, taskError, null);
    }

    @Override
    public EswsTicket$EswsGetTicketTrainSchemaResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException {
        return new EswsTicket$EswsGetTicketTrainSchemaResult(this, jsonObject);
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public JSONObject getPostContent(TaskExecutor taskExecutor, TaskContext taskContext) throws JSONException {
        // A new JSONObject is parsed on each call. Malformed content throws JSONException here,
        // not in the constructor.
        return new JSONObject(postContent);
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        out.write(ticketId);
        out.write(back);
        out.write(connectionTrain);
        out.write(postContent);
    }

    /**
     * Includes the full post body.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EswsGetTicketTrainSchemaParam{");
        sb.append("ticketId='").append(ticketId).append('\'');
        sb.append(", back=").append(back);
        sb.append(", connectionTrain=").append(connectionTrain);
        sb.append(", postContent='").append(postContent).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
