package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.ws.WsRequest;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters for removing an entry from a basket's price offer. basketId and priceHandle go in the
 * URL path, and back and connectionTrain go in a JSON body sent with DELETE.
 */
public class EswsBasket$EswsRemoveFromPriceOfferParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(13);

    private final String basketId;
    private final String priceHandle;
    private final int connectionTrain;
    private final boolean back;

    public EswsBasket$EswsRemoveFromPriceOfferParam(String basketId, String priceHandle, boolean back, int connectionTrain) {
        this.basketId = basketId;
        this.priceHandle = priceHandle;
        this.back = back;
        this.connectionTrain = connectionTrain;
    }

    /**
     * Reads fields in the same order save writes them: basketId, priceHandle, back,
     * connectionTrain. Changing one order without the other corrupts restored instances.
     */
    public EswsBasket$EswsRemoveFromPriceOfferParam(ParcelReader process) {
        this.basketId = process.readString();
        this.priceHandle = process.readString();
        this.back = process.readBoolean();
        this.connectionTrain = process.readInt();
    }

    @Override
    public WsRequest createRequest(TaskEnvironment context, TaskContext log) {
        // Builds the request here rather than leaving it to the base class, so a DELETE can still
        // carry a JSON body.
        WsRequest output = new WsRequest("DELETE", getUri(context, log));
        final JSONObject buffer;
        try {
            buffer = getPostContent(context, log);
        } catch (JSONException e) {
            // createRequest cannot throw the checked JSONException, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }

        Map<String, String> format = output.headers;
        // getPostContent here never returns null, so the body and Content-Type are always set.
        // Accept is set either way.
        if (buffer != null) {
            output.body = buffer.toString().getBytes(StandardCharsets.UTF_8);
            format.put("Content-Type", "application/json");
        }
        format.put("Accept", getAcceptHeader());
        return output;
    }

    @Override
    public String getHttpMethod() {
        return "DELETE";
    }

    @Override
    public JSONObject getPostContent(TaskEnvironment context, final TaskContext log) throws JSONException {
        // Body shape is {"removeRequest": {"back": ..., "connectionTrain": ...}}.
        final JSONObject baseObject = new JSONObject();

        baseObject.put("back", back);
        baseObject.put("connectionTrain", connectionTrain);

        JSONObject resultValue = new JSONObject();
        resultValue.put("removeRequest", baseObject);

        return resultValue;
    }

    @Override
    public void save(ParcelWriter save, int flags) {
        save.write(this.basketId);
        save.write(this.priceHandle);
        save.write(this.back);
        save.write(this.connectionTrain);
    }

    @Override
    public void addPathSegments(EswsRequest request, TaskContext context, List<String> segments) {
        // Segment order is the fixed first segment, "basket", basketId, priceHandle,
        // "removeFromPriceOffer".
        segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        segments.add("basket");
        segments.add(this.basketId);
        segments.add(this.priceHandle);
        segments.add("removeFromPriceOffer");

    }

    @Override
    public EswsBasket$EswsRemoveFromPriceOfferResult createErrorResult(EswsRequest result, TaskContext log, TaskErrors$ITaskError error) {
        return new EswsBasket$EswsRemoveFromPriceOfferResult(this, error, null);
    }

    @Override
    public EswsBasket$EswsRemoveFromPriceOfferResult createResult(EswsRequest result, TaskContext log, JSONObject source) throws JSONException {
        return new EswsBasket$EswsRemoveFromPriceOfferResult(this, source);
    }

    @Override
    public void addQueryParams(EswsRequest request, TaskContext context, Map<String, String> params) {
    }

}
