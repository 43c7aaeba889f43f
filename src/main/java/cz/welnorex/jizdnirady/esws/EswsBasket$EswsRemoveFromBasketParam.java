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
 * Request that removes one item from a basket using DELETE.
 */
public class EswsBasket$EswsRemoveFromBasketParam extends EswsBase$EswsParam {

    private final String basketId;
    private final String itemId;

    public EswsBasket$EswsRemoveFromBasketParam(String basketId, String itemId) {
        this.basketId = basketId;
        this.itemId = itemId;
    }

    @Override
    public String getHttpMethod() {
        return "DELETE";
    }

    @Override
    public void addPathSegments(EswsRequestContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        // The segment order forms the path. itemId comes last, with no action segment after it,
        // unlike the rollback request.
        pathSegments.add("00000000-0000-0000-0000-000000000000");
        pathSegments.add("basket");
        pathSegments.add(this.basketId);
        pathSegments.add(this.itemId);
    }

    /**
     * Sends no query parameters.
     */
    @Override
    public void addQueryParams(EswsRequestContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
    }

    @Override
    public EswsBasket$EswsRemoveFromBasketResult createResult(EswsRequestContext eswsContext, TaskContext taskContext, JSONObject json) {
        return new EswsBasket$EswsRemoveFromBasketResult(this, json);
    }

    @Override
    public EswsBasket$EswsRemoveFromBasketResult createErrorResult(EswsRequestContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new EswsBasket$EswsRemoveFromBasketResult(this, error);
    }

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(11);

    @Override
    public void save(ParcelWriter writer, int flags) {
        // The reader constructor reads basketId and then itemId, in this order.
        writer.write(this.basketId);
        writer.write(this.itemId);
    }

    public EswsBasket$EswsRemoveFromBasketParam(ParcelReader reader) {
        this.basketId = reader.readString();
        this.itemId = reader.readString();
    }
}
