package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Request that rolls back a price offer in a basket. Equality and hashing use basketId and
 * priceHandle only.
 */
public class EswsBasket$EswsPriceOfferRollbackParam extends EswsBase$EswsParam {

    private final String basketId;
    private final String priceHandle;

    public EswsBasket$EswsPriceOfferRollbackParam(String basketId, String priceHandle) {
        this.basketId = basketId;
        this.priceHandle = priceHandle;
    }

    public String getBasketId() {
        return this.basketId;
    }

    public String getPriceHandle() {
        return this.priceHandle;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public void addPathSegments(EswsRequestContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        // The order of the segments forms the path, ending in basket, basketId, priceHandle and
        // then rollback.
        pathSegments.add("00000000-0000-0000-0000-000000000000");
        pathSegments.add("basket");
        pathSegments.add(this.basketId);
        pathSegments.add(this.priceHandle);
        pathSegments.add("rollback");
    }

    @Override
    public EswsBasket$EswsPriceOfferRollbackResult createResult(EswsRequestContext eswsContext, TaskContext taskContext, JSONObject json) throws JSONException {
        return new EswsBasket$EswsPriceOfferRollbackResult(this, json);
    }

    @Override
    public EswsBasket$EswsPriceOfferRollbackResult createErrorResult(EswsRequestContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // An error result carries no basket info.
        return new EswsBasket$EswsPriceOfferRollbackResult(this, error, (EswsBasket$EswsGetBasketInfo) null);
    }

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(9);

    /**
     * Sends no query parameters, because everything is in the path.
     */
    @Override
    public void addQueryParams(EswsRequestContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
    }

    /**
     * Null-safe: two null basketIds, or two null priceHandles, count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || this.getClass() != obj.getClass()) return false;

        EswsBasket$EswsPriceOfferRollbackParam that = (EswsBasket$EswsPriceOfferRollbackParam) obj;

        if (this.basketId != null ? !this.basketId.equals(that.basketId) : that.basketId != null) {
            return false;
        }
        return this.priceHandle == null ? that.priceHandle == null : this.priceHandle.equals(that.priceHandle);
    }

    @Override
    public int hashCode() {
        int result = this.basketId != null ? this.basketId.hashCode() : 0;
        // Combines the two fields over the same pair that equals checks, so equal params hash
        // equally. If both fields are null, the hash is 0.
        result = 31 * result + (this.priceHandle != null ? this.priceHandle.hashCode() : 0);
        return result;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // The reader constructor reads basketId and then priceHandle, in this order.
        writer.write(this.basketId);
        writer.write(this.priceHandle);
    }

    public EswsBasket$EswsPriceOfferRollbackParam(ParcelReader reader) {
        this.basketId = reader.readString();
        this.priceHandle = reader.readString();
    }
}
