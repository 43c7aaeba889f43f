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
 * Parameters for a PUT that adds a priced connection to a basket. The outward leg is always sent,
 * and the return leg is optional.
 */
public class EswsBasket$EswsAddToBasketParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(1);
    private final String basketId;
    private final int connHandleBack;
    private final int connHandleThere;
    private final int connIdBack;
    private final int connIdThere;
    private final String priceHandle;

    public EswsBasket$EswsAddToBasketParam(String basketId, String priceHandle, int connHandleThere, int connIdThere, int connHandleBack, int connIdBack) {
        this.basketId = basketId;
        this.priceHandle = priceHandle;
        this.connHandleThere = connHandleThere;
        this.connIdThere = connIdThere;
        this.connHandleBack = connHandleBack;
        this.connIdBack = connIdBack;
    }

    @Override
    public String getHttpMethod() {
        return "PUT";
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> result) {
        result.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        result.add("basket");
        result.add(this.basketId);
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> result) {
        result.put("priceHandle", this.priceHandle);
        result.put("connHandleThere", String.valueOf(this.connHandleThere));
        result.put("connIdThere", String.valueOf(this.connIdThere));
        // connHandleBack == -1 marks a one-way trip, and both return parameters are left out. For
        // example, (-1, 7) sends neither, and the 7 is ignored.
        int connHandleBack = this.connHandleBack;
        if (connHandleBack != -1) {
            result.put("connHandleBack", String.valueOf(connHandleBack));
            result.put("connIdBack", String.valueOf(this.connIdBack));
        }
    }

    public String getBasketId() {
        return this.basketId;
    }

    public String getPriceHandle() {
        return this.priceHandle;
    }

    public int getConnHandleThere() {
        return this.connHandleThere;
    }

    public int getConnIdThere() {
        return this.connIdThere;
    }

    public int getConnHandleBack() {
        return this.connHandleBack;
    }

    public int getConnIdBack() {
        return this.connIdBack;
    }

    /**
     * Compares all six fields. The string fields are compared null-safely, so two nulls are equal.
     * This matches the fields used by hashCode.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EswsBasket$EswsAddToBasketParam that = (EswsBasket$EswsAddToBasketParam) o;
        if (this.connHandleThere != that.connHandleThere) {
            return false;
        }
        if (this.connIdThere != that.connIdThere) {
            return false;
        }
        if (this.connHandleBack != that.connHandleBack) {
            return false;
        }
        if (this.connIdBack != that.connIdBack) {
            return false;
        }
        if (this.basketId != null) {
            if (!this.basketId.equals(that.basketId)) {
                return false;
            }
        } else if (that.basketId != null) {
            return false;
        }
        if (this.priceHandle != null) {
            return this.priceHandle.equals(that.priceHandle);
        }
        if (that.priceHandle != null) {
            result = false;
        }
        return result;
    }

    /**
     * Combines the same fields with multiplier 31. A null string contributes 0, and int overflow
     * simply wraps.
     */
    @Override
    public int hashCode() {
        int hash;
        int priceHash = 0;
        if (this.basketId != null) {
            hash = this.basketId.hashCode();
        } else {
            hash = 0;
        }
        hash *= 31;
        if (this.priceHandle != null) {
            priceHash = this.priceHandle.hashCode();
        }
        return ((((((((hash + priceHash) * 31) + this.connHandleThere) * 31) + this.connIdThere) * 31) + this.connHandleBack) * 31) + this.connIdBack;
    }

    /**
     * The write order must mirror the ParcelReader constructor field by field. Reordering either
     * side shifts every later value.
     */
    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.basketId);
        parcel.write(this.priceHandle);
        parcel.write(this.connHandleThere);
        parcel.write(this.connIdThere);
        parcel.write(this.connHandleBack);
        parcel.write(this.connIdBack);
    }

    /**
     * Error results carry no basket info.
     */
    @Override
    public EswsBasket$EswsAddToBasketResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new EswsBasket$EswsAddToBasketResult(this, error, null);
    }

    @Override
    public EswsBasket$EswsAddToBasketResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject json) throws JSONException {
        return new EswsBasket$EswsAddToBasketResult(this, json);
    }

    /**
     * Returns a copy that differs only in basket id. The receiver stays unchanged, because all of
     * its fields are final.
     */
    public EswsBasket$EswsAddToBasketParam cloneWithBasketId(String newBasketId) {
        return new EswsBasket$EswsAddToBasketParam(newBasketId, this.priceHandle, this.connHandleThere, this.connIdThere, this.connHandleBack, this.connIdBack);
    }

    public EswsBasket$EswsAddToBasketParam(ParcelReader parcel) {
        this.basketId = parcel.readString();
        this.priceHandle = parcel.readString();
        this.connHandleThere = parcel.readInt();
        this.connIdThere = parcel.readInt();
        this.connHandleBack = parcel.readInt();
        this.connIdBack = parcel.readInt();
    }
}
