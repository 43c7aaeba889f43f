package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

/**
 * No fields of its own. Success data, error and the originating param all live in the base result.
 */
@Keep
public class EswsPrefs$EswsDeletePrefsFavoriteResult extends EswsBase$EswsResult<EswsPrefs$EswsDeletePrefsFavoriteParam> {


    public EswsPrefs$EswsDeletePrefsFavoriteResult(EswsPrefs$EswsDeletePrefsFavoriteParam param, JSONObject data) {
        super(param, data);
    }

    public EswsPrefs$EswsDeletePrefsFavoriteResult(EswsPrefs$EswsDeletePrefsFavoriteParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsDeletePrefsFavoriteResult readFrom(ParcelReader in) {
            return new EswsPrefs$EswsDeletePrefsFavoriteResult(in);
        }

        @Override
        public EswsPrefs$EswsDeletePrefsFavoriteResult[] newArray(int i) {
            return new EswsPrefs$EswsDeletePrefsFavoriteResult[i];
        }
    };

    public EswsPrefs$EswsDeletePrefsFavoriteResult(ParcelReader in) {
        super(in);
    }

    /**
     * Writes only the base data, which matches the parcel constructor that reads only through
     * super(in).
     */
    @Override
    public void save(ApiDataWriter writer, int flags) {
        super.save(writer, flags);
    }
}
