package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Result of the dogs compute call. info is null whenever the result is not valid, so getInfo() can
 * return null.
 */
public class EswsBasket$EswsComputeDogsResult extends EswsBase$EswsResult<EswsBasket$EswsComputeDogsParam> {

    public static final ParcelCreator CREATOR = new EswsCreator(23);

    private final EswsBasket$EswsDogsInfo info;

    public EswsBasket$EswsComputeDogsResult(EswsBasket$EswsComputeDogsParam param, TaskErrors$ITaskError error,
            EswsBasket$EswsDogsInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsBasket$EswsDogsInfo getInfo() {
        return info;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // super.save must run first, so that super(reader) has consumed the base fields before
        // isValidResult() decides whether info follows.
        super.save(writer, flags);
        if (isValidResult()) {
            writer.write(info, flags);
        }
    }

    public EswsBasket$EswsComputeDogsResult(EswsBasket$EswsComputeDogsParam param, JSONObject json) {
        super(param, json);
        if (isValidResult()) {
            // Info is parsed from the top-level response object, not from a nested key.
            this.info = new EswsBasket$EswsDogsInfo(json);
        } else {
            this.info = null;
        }
    }

    public EswsBasket$EswsComputeDogsResult(ParcelReader reader) {
        super(reader);
        if (isValidResult()) {
            this.info = (EswsBasket$EswsDogsInfo) reader.readObject(EswsBasket$EswsDogsInfo.CREATOR);
        } else {
            this.info = null;
        }
    }

}
