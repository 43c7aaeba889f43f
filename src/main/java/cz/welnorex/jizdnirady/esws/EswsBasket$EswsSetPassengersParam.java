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
 * Request parameters for setting passengers on an existing basket. Equality, hash and parcel form
 * all rest on the basket id alone.
 */
public class EswsBasket$EswsSetPassengersParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(22);

    private final String basketId;

    public EswsBasket$EswsSetPassengersParam(String basketId) {
        this.basketId = basketId;
    }

    /**
     * Segments are appended in URL order: the fixed leading segment, "basket", then the basket id.
     */
    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> dst) {
        dst.add("YOUR-ESWS-API-KEY");
        dst.add("basket");
        dst.add(basketId);
    }

    /**
     * No query parameters; the basket is addressed entirely through the path.
     */
    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> dst) {
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public EswsBasket$EswsSetPassengersResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject result) throws JSONException {
        return new EswsBasket$EswsSetPassengersResult(this, result);
    }

    @Override
    public EswsBasket$EswsSetPassengersResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError taskError) {
        return new EswsBasket$EswsSetPassengersResult(this, taskError, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EswsBasket$EswsSetPassengersParam param = (EswsBasket$EswsSetPassengersParam) o;
        return !(basketId != null ? !basketId.equals(param.basketId) : param.basketId != null);

    }

    @Override
    public int hashCode() {
        int result = basketId != null ? basketId.hashCode() : 0;
        return result;
    }

    /**
     * Must read exactly what save writes, in the same order.
     */
    public EswsBasket$EswsSetPassengersParam(ParcelReader reader) {
        basketId = reader.readString();
    }

    public String getBasketId() {
        return basketId;
    }

    @Override
    public void save(ParcelWriter dst, int flags) {
        dst.write(basketId);
    }
}
