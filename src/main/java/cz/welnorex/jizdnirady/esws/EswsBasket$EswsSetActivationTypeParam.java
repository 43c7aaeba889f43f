package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import logging.Logger;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters for setting an activation type. basketId and priceHandle go in the URL path, and the
 * other three fields go in the POST body.
 */
public class EswsBasket$EswsSetActivationTypeParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(16);

    private final String basketId;
    private final int connectionTrain;
    private final String priceHandle;
    private final boolean back;
    private final int activationType;

    public EswsBasket$EswsSetActivationTypeParam(int activationType, boolean back, int connectionTrain, String basketId, String priceHandle) {
        this.activationType = activationType;
        this.back = back;
        this.connectionTrain = connectionTrain;
        this.basketId = basketId;
        this.priceHandle = priceHandle;
    }

    /**
     * Reading order must stay in step with save: activationType, back, connectionTrain, basketId,
     * priceHandle.
     */
    public EswsBasket$EswsSetActivationTypeParam(ParcelReader process) {
        this.activationType = process.readInt();
        this.back = process.readBoolean();
        this.connectionTrain = process.readInt();
        this.basketId = process.readOptString();
        this.priceHandle = process.readOptString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EswsBasket$EswsSetActivationTypeParam param = (EswsBasket$EswsSetActivationTypeParam) o;
        if (this.activationType != param.activationType || this.back != param.back || this.connectionTrain != param.connectionTrain) {
            return false;
        }
        if (this.basketId == null ? param.basketId != null : !this.basketId.equals(param.basketId)) {
            return false;
        }
        if (this.priceHandle != null) {
            return this.priceHandle.equals(param.priceHandle);
        }
        return param.priceHandle == null;
    }

    public int getActivationType() {
        return this.activationType;
    }

    public String getBasketId() {
        return this.basketId;
    }

    public int getConnectionTrain() {
        return this.connectionTrain;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public JSONObject getPostContent(TaskEnvironment context, TaskContext log) {
        JSONObject buffer = new JSONObject();
        JSONObject baseObject = new JSONObject();
        // activationRequest is attached only after all three puts succeed. On a JSONException the
        // error is logged, not thrown, and an empty object is returned.
        try {
            baseObject.put("activationType", this.activationType);
            baseObject.put("back", this.back);
            baseObject.put("connectionTrain", this.connectionTrain);
            buffer.put("activationRequest", baseObject);
        } catch (JSONException e) {
            Logger.log("e", "Failed to create activation request", e);
        }
        return buffer;
    }

    public String getPriceHandle() {
        return this.priceHandle;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with multiplier 31, in order: activationType, back as 1
        // or 0, connectionTrain, basketId, priceHandle. Null strings count as 0. Example: 1, true,
        // 2, null, null gives ((1*31+1)*31+2)*31*31 = 955234.
        int hashCode = (31 * ((((this.activationType * 31) + (this.back ? 1 : 0)) * 31) + this.connectionTrain)) + (this.basketId != null ? this.basketId.hashCode() : 0);
        return (hashCode * 31) + (this.priceHandle != null ? this.priceHandle.hashCode() : 0);
    }

    public boolean isBack() {
        return this.back;
    }

    @Override
    public void save(ParcelWriter save, int flags) {
        save.write(this.activationType);
        save.write(this.back);
        save.write(this.connectionTrain);
        save.write(this.basketId);
        save.write(this.priceHandle);
    }

    @Override
    public void addPathSegments(EswsRequest request, TaskContext context, List<String> out) {
        // Segment order is the fixed first segment, "activation", basketId, priceHandle.
        out.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        out.add("activation");
        out.add(this.basketId);
        out.add(this.priceHandle);
    }

    @Override
    public EswsBasket$EswsSetActivationTypeResult createErrorResult(EswsRequest result, TaskContext log, TaskErrors$ITaskError error) {
        return new EswsBasket$EswsSetActivationTypeResult(this, error, null);
    }

    @Override
    public EswsBasket$EswsSetActivationTypeResult createResult(EswsRequest result, TaskContext log, JSONObject source) throws JSONException {
        return new EswsBasket$EswsSetActivationTypeResult(this, source);
    }

    @Override
    public void addQueryParams(EswsRequest request, TaskContext context, Map<String, String> params) {
    }

}
