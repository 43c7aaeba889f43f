package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsBasket$EswsPriceOfferRollbackResult extends EswsBase$EswsResult<EswsBasket$EswsPriceOfferRollbackParam> {

    private final EswsBasket$EswsGetBasketInfo info;

    public EswsBasket$EswsPriceOfferRollbackResult(EswsBasket$EswsPriceOfferRollbackParam param, TaskErrors$ITaskError error, EswsBasket$EswsGetBasketInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsBasket$EswsPriceOfferRollbackResult(EswsBasket$EswsPriceOfferRollbackParam param, JSONObject json) throws JSONException {
        super(param, json);
        // info is parsed from the same json, but only when the base marks the result valid.
        // Otherwise it is null.
        this.info = this.isValidResult() ? new EswsBasket$EswsGetBasketInfo(json) : null;
    }

    public EswsBasket$EswsGetBasketInfo getInfo() {
        return this.info;
    }

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(10);

    @Override
    public void save(ParcelWriter writer, int flags) {
        super.save(writer, flags);
        // info is written only for a valid result. The reader checks the same flag after
        // super(reader), so both sides must test the same condition or the parcel misaligns.
        if (this.isValidResult()) {
            writer.write(this.info, flags);
        }

    }

    public EswsBasket$EswsPriceOfferRollbackResult(ParcelReader reader) {
        super(reader);
        // The validity flag is known here only because super(reader) has already read the base
        // state.
        this.info = this.isValidResult() ? (EswsBasket$EswsGetBasketInfo) reader.readObject(EswsBasket$EswsGetBasketInfo.CREATOR) : null;
    }
}
