package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Outcome of setting train places. On success it holds the basket info parsed from the response.
 */
public class EswsBasket$EswsSetTrainPlacesResult extends EswsBase$EswsResult<EswsBasket$EswsSetTrainPlacesParam> {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(25);

    private final EswsBasket$EswsGetBasketInfo info;

    public EswsBasket$EswsSetTrainPlacesResult(EswsBasket$EswsSetTrainPlacesParam param, TaskErrors$ITaskError taskError, EswsBasket$EswsGetBasketInfo info) {
        super(param, taskError);
        this.info = info;

    }

    /**
     * Info is parsed only when the base class judged the response valid; otherwise it stays null.
     */
    public EswsBasket$EswsSetTrainPlacesResult(EswsBasket$EswsSetTrainPlacesParam param, JSONObject valid) throws JSONException {
        super(param, valid);
        if (isValidResult())
            info = new EswsBasket$EswsGetBasketInfo(valid);
        else
            info = null;
    }

    public EswsBasket$EswsGetBasketInfo getInfo() {
        return info;
    }

    /**
     * super(reader) runs first to restore validity, which decides whether an info object follows
     * in the parcel.
     */
    public EswsBasket$EswsSetTrainPlacesResult(ParcelReader reader) {
        super(reader);
        if (isValidResult())
            info = (EswsBasket$EswsGetBasketInfo) reader.readObject(EswsBasket$EswsGetBasketInfo.CREATOR);
        else
            info = null;
    }

    /**
     * Info is written only for valid results, which keeps this in step with the reader.
     */
    @Override
    public void save(ParcelWriter dst, int flags) {
        super.save(dst, flags);
        if (isValidResult())
            dst.write(info, flags);
    }

}
