package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Adds no fields of its own, so all of its state lives in the base result.
 */
public class EswsBasket$EswsRemoveFromBasketResult extends EswsBase$EswsResult<EswsBasket$EswsRemoveFromBasketParam> {

    public EswsBasket$EswsRemoveFromBasketResult(EswsBasket$EswsRemoveFromBasketParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    public EswsBasket$EswsRemoveFromBasketResult(EswsBasket$EswsRemoveFromBasketParam param, JSONObject json) {
        super(param, json);
    }

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(12);

    /**
     * Only delegates to the base. The reader constructor likewise reads only the base state, so
     * any new field must be added on both sides.
     */
    @Override
    public void save(ParcelWriter writer, int flags) {
        super.save(writer, flags);
    }

    public EswsBasket$EswsRemoveFromBasketResult(ParcelReader reader) {
        super(reader);
    }
}
