package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * POST request that creates a basket for customerId.
 */
public class EswsBasket$EswsCreateBasketParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsCreator(25);

    private final String customerId;

    public EswsBasket$EswsCreateBasketParam(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        // The path is the fixed first segment followed by basket. customerId goes in the query,
        // not the path.
        pathSegments.add("YOUR_ESWS_APP_ID");
        pathSegments.add("basket");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
        queryParams.put("customerId", customerId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EswsBasket$EswsCreateBasketParam that = (EswsBasket$EswsCreateBasketParam) o;
        return customerId != null ? customerId.equals(that.customerId) : that.customerId == null;
    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public int hashCode() {
        return customerId != null ? customerId.hashCode() : 0;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // save and the ParcelReader constructor must stay in step if fields are added.
        writer.write(customerId);
    }

    @Override
    public EswsBasket$EswsCreateBasketResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // Error results carry no basket info.
        return new EswsBasket$EswsCreateBasketResult(this, error, null);
    }

    @Override
    public EswsBasket$EswsCreateBasketResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonResult) {
        return new EswsBasket$EswsCreateBasketResult(this, jsonResult);
    }

    public EswsBasket$EswsCreateBasketParam(ParcelReader reader) {
        this.customerId = reader.readString();
    }

}
