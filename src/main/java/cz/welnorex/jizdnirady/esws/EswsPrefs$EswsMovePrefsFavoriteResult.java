package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

/**
 * Result that only reports success or error. It has no payload of its own.
 */
@Keep
public class EswsPrefs$EswsMovePrefsFavoriteResult extends EswsBase$EswsResult<EswsPrefs$EswsMovePrefsFavoriteParam> {
    public EswsPrefs$EswsMovePrefsFavoriteResult(EswsPrefs$EswsMovePrefsFavoriteParam param, TaskErrors$ITaskError taskError) {
        super(param, taskError);
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        // There is nothing to add past the base data. The reading constructor likewise reads only
        // the base.
        super.save(out, flags);
    }

    public EswsPrefs$EswsMovePrefsFavoriteResult(EswsPrefs$EswsMovePrefsFavoriteParam param, JSONObject obj) {
        super(param, obj);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsMovePrefsFavoriteResult readFrom(ParcelReader reader) {
            return new EswsPrefs$EswsMovePrefsFavoriteResult(reader);
        }

        @Override
        public EswsPrefs$EswsMovePrefsFavoriteResult[] newArray(int size) {
            return new EswsPrefs$EswsMovePrefsFavoriteResult[size];
        }
    };

    public EswsPrefs$EswsMovePrefsFavoriteResult(ParcelReader reader) {
        super(reader);
    }
}
