package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * The outcome of adding to a basket. Basket info is present only for a valid result.
 */
public class EswsBasket$EswsAddToBasketResult extends EswsBase$EswsResult<EswsBasket$EswsAddToBasketParam> {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(2);
    private final EswsBasket$EswsGetBasketInfo info;

    public EswsBasket$EswsAddToBasketResult(EswsBasket$EswsAddToBasketParam param, TaskErrors$ITaskError error, EswsBasket$EswsGetBasketInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsBasket$EswsAddToBasketResult(EswsBasket$EswsAddToBasketParam param, JSONObject json) throws JSONException {
        super(param, json);
        // Basket info is parsed only for a valid result and is null otherwise.
        if (isValidResult()) {
            this.info = new EswsBasket$EswsGetBasketInfo(json);
        } else {
            this.info = null;
        }
    }

    public EswsBasket$EswsGetBasketInfo getInfo() {
        return this.info;
    }

    /**
     * Info is written only when the result is valid. The reading constructor repeats the same
     * check after super, so both sides must agree on isValidResult for the stream to stay aligned.
     */
    @Override
    public void save(ParcelWriter parcel, int flags) {
        super.save(parcel, flags);
        if (isValidResult()) {
            parcel.write(this.info, flags);
        }
    }

    public EswsBasket$EswsAddToBasketResult(ParcelReader parcel) {
        super(parcel);
        if (isValidResult()) {
            this.info = (EswsBasket$EswsGetBasketInfo) parcel.readObject(EswsBasket$EswsGetBasketInfo.CREATOR);
        } else {
            this.info = null;
        }
    }
}
