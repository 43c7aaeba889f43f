package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskInterface;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t5.ImmutableList;
import t5.UnmodifiableListIterator;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Request that adds standalone special offers to an existing basket. It is sent as a PUT to
 * basket/{basketId}/addSpecial, with the offers in the body rather than the query.
 */
public class EswsSpecialOffers$EswsAddToBasketSpecialParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(9);
    private final String basketId;
    private final ImmutableList regionalRequests;

    public EswsSpecialOffers$EswsAddToBasketSpecialParam(String basketId, ImmutableList regionalRequests) {
        this.basketId = basketId;
        this.regionalRequests = regionalRequests;
    }

    @Override
    public void addPathSegments(EswsContext context, TaskInterface task, List<String> list) {
        list.add("YOUR_ESWS_APP_ID");
        list.add("basket");
        list.add(this.basketId);
        list.add("addSpecial");
    }

    @Override
    public void addQueryParams(EswsContext context, TaskInterface task, Map<String, String> map) {
    }

    public String getBasketId() {
        return this.basketId;
    }

    @Override
    public String getHttpMethod() {
        return "PUT";
    }

    /**
     * The body is {"request":{"standaloneRequests":[...]}}, with one entry per request in list
     * order. An empty list still sends an empty array.
     */
    @Override
    public JSONObject getPostContent(TaskContext taskContext, TaskInterface task) throws JSONException {
        JSONArray array = new JSONArray();
        UnmodifiableListIterator iterator = this.regionalRequests.listIterator(0);
        while (iterator.hasNext()) {
            // Every element must be an EswsStandaloneOfferRequest; any other type fails here with
            // a ClassCastException.
            array.put(((EswsSpecialOffers$EswsStandaloneOfferRequest) iterator.next()).createJSON());
        }
        JSONObject requestJson = new JSONObject();
        requestJson.put("standaloneRequests", array);
        JSONObject json = new JSONObject();
        json.put("request", requestJson);
        return json;
    }

    public ImmutableList getRegionalRequests() {
        return this.regionalRequests;
    }

    /**
     * Writes basketId, then the request list. The ParcelReader constructor below reads them back
     * in the same order.
     */
    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.write(this.basketId);
        parcelWriter.write(this.regionalRequests, flags);
    }

    @Override
    public EswsSpecialOffers$EswsAddToBasketSpecialResult createErrorResult(EswsContext context, TaskInterface task, TaskErrors$ITaskError error) {
        // An error result carries no basket info.
        return new EswsSpecialOffers$EswsAddToBasketSpecialResult(this, error, null);
    }

    @Override
    public EswsSpecialOffers$EswsAddToBasketSpecialResult createResult(EswsContext context, TaskInterface task, JSONObject json) throws JSONException {
        return new EswsSpecialOffers$EswsAddToBasketSpecialResult(this, json);
    }

    public EswsSpecialOffers$EswsAddToBasketSpecialParam(ParcelReader parcelReader) {
        this.basketId = parcelReader.readString();
        this.regionalRequests = parcelReader.readImmutableList(EswsSpecialOffers$EswsStandaloneOfferRequest.CREATOR);
    }
}
