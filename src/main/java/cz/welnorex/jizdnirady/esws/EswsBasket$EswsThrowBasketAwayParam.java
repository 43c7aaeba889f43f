package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Request that deletes a basket, identified by its id alone.
 */
public class EswsBasket$EswsThrowBasketAwayParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(26);

    private final String basketId;

    public EswsBasket$EswsThrowBasketAwayParam(String basketId) {
        this.basketId = basketId;
    }

    /**
     * Same path as setting passengers; only the DELETE method tells the two requests apart.
     */
    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> dst) {
        dst.add("YOUR-ESWS-API-KEY");
        dst.add("basket");
        dst.add(basketId);
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> dst) {
    }

    @Override
    public String getHttpMethod() {
        return "DELETE";
    }

    /**
     * The response is not parsed here, so no JSONException can arise.
     */
    @Override
    public EswsBasket$EswsThrowBasketAwayResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject result) {
        return new EswsBasket$EswsThrowBasketAwayResult(this, result);
    }

    @Override
    public EswsBasket$EswsThrowBasketAwayResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError taskError) {
        return new EswsBasket$EswsThrowBasketAwayResult(this, taskError);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EswsBasket$EswsThrowBasketAwayParam param = (EswsBasket$EswsThrowBasketAwayParam) o;
        // Null-safe equality on basketId, read through basketIdOf.
        return !(basketId != null ? !basketId.equals(EswsBasket$EswsThrowBasketAwayParam.basketIdOf(param)) : EswsBasket$EswsThrowBasketAwayParam.basketIdOf(param) != null);

    }

    /**
     * Reads another instance's basket id; a null argument throws NullPointerException.
     */
    public static String basketIdOf(EswsBasket$EswsThrowBasketAwayParam param) {
        return param.basketId;
    }

    @Override
    public int hashCode() {
        int result = basketId != null ? basketId.hashCode() : 0;
        return result;
    }

    /**
     * Reads the single string that save writes.
     */
    public EswsBasket$EswsThrowBasketAwayParam(ParcelReader reader) {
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
