package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Result of the bikes compute call. info is null whenever the result is not valid, so getInfo()
 * can return null.
 */
public class EswsBasket$EswsComputeBikesResult extends EswsBase$EswsResult<EswsBasket$EswsComputeBikesParam> {

    public static final ParcelCreator CREATOR = new EswsCreator(21);

    private final EswsBasket$EswsBikesInfo info;

    public EswsBasket$EswsComputeBikesResult(EswsBasket$EswsComputeBikesParam param, TaskErrors$ITaskError error,
            EswsBasket$EswsBikesInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsBasket$EswsBikesInfo getInfo() {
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

    public EswsBasket$EswsComputeBikesResult(EswsBasket$EswsComputeBikesParam param, JSONObject json) {
        super(param, json);
        if (isValidResult()) {
            // Info is parsed from the top-level response object, not from a nested key.
            this.info = new EswsBasket$EswsBikesInfo(json);
        } else {
            this.info = null;
        }
    }

    public EswsBasket$EswsComputeBikesResult(ParcelReader reader) {
        super(reader);
        if (isValidResult()) {
            this.info = (EswsBasket$EswsBikesInfo) reader.readObject(EswsBasket$EswsBikesInfo.CREATOR);
        } else {
            this.info = null;
        }
    }

}
