package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters for setting bikes on a basket item. The body is a JSON string supplied by the caller,
 * kept as text and parsed only when the request is built.
 */
public class EswsBasket$EswsSetBikesParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(18);
    private final String basketId;
    private final String jsonBikesRequest;
    private final String priceHandle;

    /**
     * Parcel order is basketId, priceHandle, jsonBikesRequest, the same as save.
     */
    public EswsBasket$EswsSetBikesParam(ParcelReader process) {
        this.basketId = process.readString();
        this.priceHandle = process.readString();
        this.jsonBikesRequest = process.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EswsBasket$EswsSetBikesParam param = (EswsBasket$EswsSetBikesParam) o;
        if (this.basketId == null ? param.basketId != null : !this.basketId.equals(param.basketId)) {
            return false;
        }
        if (this.priceHandle == null ? param.priceHandle != null : !this.priceHandle.equals(param.priceHandle)) {
            return false;
        }
        if (this.jsonBikesRequest != null) {
            return this.jsonBikesRequest.equals(param.jsonBikesRequest);
        }
        return param.jsonBikesRequest == null;
    }

    public String getBasketId() {
        return this.basketId;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    public String getJsonBikesRequest() {
        return this.jsonBikesRequest;
    }

    @Override
    public JSONObject getPostContent(TaskEnvironment context, TaskContext log) throws JSONException {
        // Malformed text throws JSONException here, at request time, not in the constructor.
        return new JSONObject(this.jsonBikesRequest);
    }

    public String getPriceHandle() {
        return this.priceHandle;
    }

    @Override
    public int hashCode() {
        // Same fields and order as equals, multiplier 31, and null counts as 0. Example: basketId
        // "a" (hash 97) with the others null gives (97*31+0)*31 = 93217.
        int hashCode = (this.basketId != null ? this.basketId.hashCode() : 0) * 31;
        int i = this.priceHandle != null ? this.priceHandle.hashCode() : 0;
        return ((hashCode + i) * 31) + (this.jsonBikesRequest != null ? this.jsonBikesRequest.hashCode() : 0);
    }

    @Override
    public void save(ParcelWriter save, int flags) {
        save.write(this.basketId);
        save.write(this.priceHandle);
        save.write(this.jsonBikesRequest);
    }

    @Override
    public EswsBasket$EswsSetBikesResult createErrorResult(EswsRequest result, TaskContext log, TaskErrors$ITaskError error) {
        return new EswsBasket$EswsSetBikesResult(this, error, null);
    }

    @Override
    public EswsBasket$EswsSetBikesResult createResult(EswsRequest result, TaskContext log, JSONObject source) throws JSONException {
        return new EswsBasket$EswsSetBikesResult(this, source);
    }

    public EswsBasket$EswsSetBikesParam(String basketId, String priceHandle, String jsonBikesRequest) {
        this.basketId = basketId;
        this.priceHandle = priceHandle;
        this.jsonBikesRequest = jsonBikesRequest;
    }

    @Override
    public void addPathSegments(EswsRequest request, TaskContext context, List<String> out) {
        // Segment order is the fixed first segment, "bikes", basketId, priceHandle.
        out.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        out.add("bikes");
        out.add(this.basketId);
        out.add(this.priceHandle);
    }

    @Override
    public void addQueryParams(EswsRequest request, TaskContext context, Map<String, String> params) {
    }

}
