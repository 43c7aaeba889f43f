package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Answer to an addSpecial request: the updated basket info, read from the whole response object.
 */
public class EswsSpecialOffers$EswsAddToBasketSpecialResult extends EswsBase$EswsResult<EswsSpecialOffers$EswsAddToBasketSpecialParam> {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(10);
    private final EswsBasket$EswsGetBasketInfo info;

    public EswsSpecialOffers$EswsAddToBasketSpecialResult(EswsSpecialOffers$EswsAddToBasketSpecialParam param, TaskErrors$ITaskError error, EswsBasket$EswsGetBasketInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsBasket$EswsGetBasketInfo getInfo() {
        return this.info;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // super writes first because the reader constructor reads super first. info is written
        // only for a valid result, so both sides must test isValidResult the same way.
        super.save(parcelWriter, flags);
        if (isValidResult()) {
            parcelWriter.write(this.info, flags);
        }
    }

    public EswsSpecialOffers$EswsAddToBasketSpecialResult(EswsSpecialOffers$EswsAddToBasketSpecialParam param, JSONObject json) throws JSONException {
        super(param, json);
        // info stays null for any result that is not valid.
        if (isValidResult()) {
            this.info = new EswsBasket$EswsGetBasketInfo(json);
        } else {
            this.info = null;
        }
    }

    public EswsSpecialOffers$EswsAddToBasketSpecialResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            this.info = (EswsBasket$EswsGetBasketInfo) parcelReader.readObject(EswsBasket$EswsGetBasketInfo.CREATOR);
        } else {
            this.info = null;
        }
    }
}
