package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a remove-from-price-offer call. It holds the updated basket info only when the result
 * is valid, and null otherwise.
 */
public class EswsBasket$EswsRemoveFromPriceOfferResult extends EswsBase$EswsResult<EswsBasket$EswsRemoveFromPriceOfferParam> {
    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(14);

    private final EswsBasket$EswsGetBasketInfo info;

    public EswsBasket$EswsGetBasketInfo getInfo() {
        return this.info;
    }

    public EswsBasket$EswsRemoveFromPriceOfferResult(EswsBasket$EswsRemoveFromPriceOfferParam param, JSONObject jsonObject) throws JSONException {
        super(param,jsonObject);
        if (isValidResult()) {
            // Basket info is parsed from the whole response object, not from a nested key.
            this.info = new EswsBasket$EswsGetBasketInfo(jsonObject);
        } else {
            this.info = null;
        }

    }

    public EswsBasket$EswsRemoveFromPriceOfferResult(ParcelReader process) {
        super(process);
        // isValidResult() is restored by super first and decides whether info follows in the
        // parcel. This mirrors save exactly.
        if (isValidResult()) {
            this.info = (EswsBasket$EswsGetBasketInfo) process.readObject(EswsBasket$EswsGetBasketInfo.CREATOR);
        } else {
            this.info = null;
        }
    }

    @Override
    public void save(ParcelWriter save, int flags) {
        super.save(save, flags);
        if (isValidResult()) {
            save.write(this.info, flags);
        }
    }

    /**
     * Error-path constructor. createErrorResult passes null for info.
     */
    public EswsBasket$EswsRemoveFromPriceOfferResult(EswsBasket$EswsRemoveFromPriceOfferParam param, TaskErrors$ITaskError error, EswsBasket$EswsGetBasketInfo info) {
        super(param,error);
        this.info = info;

    }
}
