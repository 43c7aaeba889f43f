package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

/**
 * No fields of its own; success or error state is held entirely by the base result.
 */
@Keep
public class EswsPrefs$EswsDeletePrefsResult extends EswsBase$EswsResult<EswsPrefs$EswsDeletePrefsParam> {

    public EswsPrefs$EswsDeletePrefsResult(EswsPrefs$EswsDeletePrefsParam param, JSONObject data) {
        super(param, data);
    }

    public EswsPrefs$EswsDeletePrefsResult(EswsPrefs$EswsDeletePrefsParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsDeletePrefsResult readFrom(ParcelReader in) {
            return new EswsPrefs$EswsDeletePrefsResult(in);
        }

        @Override
        public EswsPrefs$EswsDeletePrefsResult[] newArray(int i) {
            return new EswsPrefs$EswsDeletePrefsResult[i];
        }
    };

    public EswsPrefs$EswsDeletePrefsResult(ParcelReader in) {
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
