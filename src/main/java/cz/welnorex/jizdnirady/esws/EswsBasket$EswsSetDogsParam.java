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
 * Parameters for setting dogs on a basket item. The body is a JSON string supplied by the caller,
 * stored as text and parsed only when the request is built.
 */
public class EswsBasket$EswsSetDogsParam extends EswsBase$EswsParam  {
    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(20);
    private final String basketId;
    private final String jsonDogsRequest;
    private final String priceHandle;

    /**
     * Parcel order is basketId, priceHandle, jsonDogsRequest, the same as save.
     */
    public EswsBasket$EswsSetDogsParam(ParcelReader process) {
        this.basketId = process.readString();
        this.priceHandle = process.readString();
        this.jsonDogsRequest = process.readString();
    }

    @Override
    public void addPathSegments(EswsRequest request, TaskContext context, List<String> segments) {
        // Segment order is the fixed first segment, "dogs", basketId, priceHandle.
        segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        segments.add("dogs");
        segments.add(this.basketId);
        segments.add(this.priceHandle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EswsBasket$EswsSetDogsParam param = (EswsBasket$EswsSetDogsParam) o;
        if (this.basketId == null ? param.basketId != null : !this.basketId.equals(param.basketId)) {
            return false;
        }
        if (this.priceHandle == null ? param.priceHandle != null : !this.priceHandle.equals(param.priceHandle)) {
            return false;
        }
        if (this.jsonDogsRequest != null) {
            return this.jsonDogsRequest.equals(param.jsonDogsRequest);
        }
        return param.jsonDogsRequest == null;
    }

    public String getBasketId() {
        return this.basketId;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    public String getJsonDogsRequest() {
        return this.jsonDogsRequest;
    }

    @Override
    public JSONObject getPostContent(TaskEnvironment context, TaskContext log) throws JSONException {
        // Malformed text throws JSONException here, when the request is built, not in the
        // constructor.
        return new JSONObject(this.jsonDogsRequest);
    }

    public String getPriceHandle() {
        return this.priceHandle;
    }

    @Override
    public int hashCode() {
        // Same fields and order as equals, multiplier 31, and null counts as 0. Example: all three
        // null gives 0.
        int hashCode = (this.basketId != null ? this.basketId.hashCode() : 0) * 31;
        int i = this.priceHandle != null ? this.priceHandle.hashCode() : 0;
        return ((hashCode + i) * 31) + (this.jsonDogsRequest != null ? this.jsonDogsRequest.hashCode() : 0);
    }

    @Override
    public EswsBasket$EswsSetDogsResult createErrorResult(EswsRequest result, TaskContext log, TaskErrors$ITaskError error) {
        return new EswsBasket$EswsSetDogsResult(this, error, null);
    }

    @Override
    public EswsBasket$EswsSetDogsResult createResult(EswsRequest result, TaskContext log, JSONObject source) throws JSONException {
        return new EswsBasket$EswsSetDogsResult(this, source);
    }

    public EswsBasket$EswsSetDogsParam(String basketId, String priceHandle, String jsonDogsRequest) {
        this.basketId = basketId;
        this.priceHandle = priceHandle;
        this.jsonDogsRequest = jsonDogsRequest;
    }

    @Override
    public void save(ParcelWriter save, int flags) {
        save.write(this.basketId);
        save.write(this.priceHandle);
        save.write(this.jsonDogsRequest);
    }

    @Override
    public void addQueryParams(EswsRequest request, TaskContext context, Map<String, String> params) {
    }
}
