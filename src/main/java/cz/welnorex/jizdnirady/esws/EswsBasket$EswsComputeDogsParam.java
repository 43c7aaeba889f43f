package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskState;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * POST request that computes dogs for a basket and price handle. The body is the stored JSON text.
 */
public class EswsBasket$EswsComputeDogsParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsCreator(22);

    private final String basketId;

    private final String priceHandle;

    private final String jsonDogsRequest;

    public EswsBasket$EswsComputeDogsParam(String basketId, String priceHandle, String jsonDogsRequest) {
        this.basketId = basketId;
        this.priceHandle = priceHandle;
        this.jsonDogsRequest = jsonDogsRequest;
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        pathSegments.add("YOUR_ESWS_APP_ID");
        pathSegments.add("dogs");
        pathSegments.add(basketId);
        pathSegments.add(priceHandle);
        pathSegments.add("compute");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EswsBasket$EswsComputeDogsParam that = (EswsBasket$EswsComputeDogsParam) o;
        if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) {
            return false;
        }
        if (priceHandle != null ? !priceHandle.equals(that.priceHandle) : that.priceHandle != null) {
            return false;
        }
        return jsonDogsRequest != null ? jsonDogsRequest.equals(that.jsonDogsRequest) : that.jsonDogsRequest == null;
    }

    public String getBasketId() {
        return basketId;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    public String getJsonDogsRequest() {
        return jsonDogsRequest;
    }

    @Override
    public JSONObject getPostContent(TaskState state, TaskContext taskContext) throws JSONException {
        // The text is parsed on every call, so a malformed string fails only here, with
        // JSONException, when the body is built.
        return new JSONObject(jsonDogsRequest);
    }

    public String getPriceHandle() {
        return priceHandle;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. With every field null the hash is 0.
        int result = basketId != null ? basketId.hashCode() : 0;
        result = 31 * result + (priceHandle != null ? priceHandle.hashCode() : 0);
        result = 31 * result + (jsonDogsRequest != null ? jsonDogsRequest.hashCode() : 0);
        return result;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // The order must match the ParcelReader constructor.
        writer.write(basketId);
        writer.write(priceHandle);
        writer.write(jsonDogsRequest);
    }

    @Override
    public EswsBasket$EswsComputeDogsResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // Error results carry no info.
        return new EswsBasket$EswsComputeDogsResult(this, error, null);
    }

    @Override
    public EswsBasket$EswsComputeDogsResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonResult) {
        return new EswsBasket$EswsComputeDogsResult(this, jsonResult);
    }

    public EswsBasket$EswsComputeDogsParam(ParcelReader reader) {
        this.basketId = reader.readString();
        this.priceHandle = reader.readString();
        this.jsonDogsRequest = reader.readString();
    }

}
