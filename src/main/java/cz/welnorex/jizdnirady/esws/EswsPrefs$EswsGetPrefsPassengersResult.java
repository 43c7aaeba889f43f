package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the passengers request. Info is present only for a valid result.
 */
@Keep
public class EswsPrefs$EswsGetPrefsPassengersResult extends EswsBase$EswsResult<EswsPrefs$EswsGetPrefsPassengersParam> {
    private final EswsPrefs$EswsPrefsPassengersInfo info;

    public EswsPrefs$EswsGetPrefsPassengersResult(EswsPrefs$EswsGetPrefsPassengersParam param, TaskErrors$ITaskError taskError, EswsPrefs$EswsPrefsPassengersInfo info) {
        super(param, taskError);
        this.info = info;
    }

    public EswsPrefs$EswsPrefsPassengersInfo getInfo() {
        return info;
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        super.save(out, flags);

        // Info is written only when valid. The reading constructor checks the same flag to stay
        // aligned.
        if (isValidResult()) {
            out.write(info, flags);
        }
    }

    public EswsPrefs$EswsGetPrefsPassengersResult(EswsPrefs$EswsGetPrefsPassengersParam param, JSONObject obj) throws JSONException {
        super(param, obj);

        if (isValidResult()) {
            // Info is parsed only from a valid response. Otherwise it is null.
            info = new EswsPrefs$EswsPrefsPassengersInfo(obj);
        } else {
            info = null;
        }
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsGetPrefsPassengersResult readFrom(ParcelReader reader) {
            return new EswsPrefs$EswsGetPrefsPassengersResult(reader);
        }

        @Override
        public EswsPrefs$EswsGetPrefsPassengersResult[] newArray(int size) {
            return new EswsPrefs$EswsGetPrefsPassengersResult[size];
        }
    };

    public EswsPrefs$EswsGetPrefsPassengersResult(ParcelReader reader) {
        super(reader);

        // The same condition as save(), so a skipped info is not read.
        if (isValidResult()) {
            info = (EswsPrefs$EswsPrefsPassengersInfo) reader.readObject(EswsPrefs$EswsPrefsPassengersInfo.CREATOR);
        } else {
            info = null;
        }
    }
}
