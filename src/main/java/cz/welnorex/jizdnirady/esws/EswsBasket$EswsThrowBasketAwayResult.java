package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Outcome of deleting a basket. It holds only the base result state, with no extra payload.
 */
public class EswsBasket$EswsThrowBasketAwayResult extends EswsBase$EswsResult<EswsBasket$EswsThrowBasketAwayParam> {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(27);

    public EswsBasket$EswsThrowBasketAwayResult(EswsBasket$EswsThrowBasketAwayParam param, TaskErrors$ITaskError taskError) {
        super(param, taskError);

    }

    public EswsBasket$EswsThrowBasketAwayResult(EswsBasket$EswsThrowBasketAwayParam param, JSONObject valid) {
        super(param, valid);
    }

    public EswsBasket$EswsThrowBasketAwayResult(ParcelReader reader) {
        super(reader);
    }

    /**
     * Nothing beyond the base state is written, so the reader only calls super.
     */
    @Override
    public void save(ParcelWriter dst, int flags) {
        super.save(dst, flags);
    }

}
