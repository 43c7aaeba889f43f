package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of setting dogs. It holds the updated basket info for a valid result, and null otherwise.
 */
public class EswsBasket$EswsSetDogsResult extends EswsBase$EswsResult<EswsBasket$EswsSetDogsParam> {
    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(21);
    private final EswsBasket$EswsGetBasketInfo info;

    public EswsBasket$EswsGetBasketInfo getInfo() {
        return this.info;
    }

    public EswsBasket$EswsSetDogsResult(EswsBasket$EswsSetDogsParam param, JSONObject jsonObject) throws JSONException {
        super(param, jsonObject);
        if (isValidResult()) {
            // Basket info is read from the top-level response object.
            this.info = new EswsBasket$EswsGetBasketInfo(jsonObject);
        } else {
            this.info = null;
        }

    }

    public EswsBasket$EswsSetDogsResult(ParcelReader process) {
        super(process);
        // isValidResult() is restored by super first and decides whether info is present, matching
        // save.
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
     * Error-path constructor. createErrorResult passes null info.
     */
    public EswsBasket$EswsSetDogsResult(EswsBasket$EswsSetDogsParam param, TaskErrors$ITaskError error, EswsBasket$EswsGetBasketInfo info) {
        super(param,error);
        this.info = info;

    }
}
