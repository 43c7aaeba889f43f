package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

/**
 * The add-by-id result has no fields of its own. Success data, error and the originating param are
 * all held by the base result.
 */
@Keep
public class EswsPrefs$EswsAddPrefsFavoriteResult extends EswsBase$EswsResult<EswsPrefs$EswsAddPrefsFavoriteParam> {
    public EswsPrefs$EswsAddPrefsFavoriteResult(EswsPrefs$EswsAddPrefsFavoriteParam param, JSONObject data) {
        super(param, data);
    }

    public EswsPrefs$EswsAddPrefsFavoriteResult(EswsPrefs$EswsAddPrefsFavoriteParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsAddPrefsFavoriteResult readFrom(ParcelReader in) {
            return new EswsPrefs$EswsAddPrefsFavoriteResult(in);
        }

        @Override
        public EswsPrefs$EswsAddPrefsFavoriteResult[] newArray(int i) {
            return new EswsPrefs$EswsAddPrefsFavoriteResult[i];
        }
    };

    public EswsPrefs$EswsAddPrefsFavoriteResult(ParcelReader in) {
        super(in);
    }

    /**
     * Writes only the base data, which matches the parcel constructor that only calls super(in).
     */
    @Override
    public void save(ApiDataWriter writer, int flags) {
        super.save(writer, flags);
    }
}
