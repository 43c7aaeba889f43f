package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the form-info request. Info exists only when the base result is valid.
 */
@Keep
public class EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult extends EswsBase$EswsResult<EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam> {
    private final EswsPrefs$EswsPrefsFormWithPassengersInfo info;

    public EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult(EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam param, TaskErrors$ITaskError taskError, EswsPrefs$EswsPrefsFormWithPassengersInfo info) {
        super(param, taskError);
        this.info = info;
    }

    public EswsPrefs$EswsPrefsFormWithPassengersInfo getInfo() {
        return info;
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        super.save(out, flags);

        // Info is written only for a valid result. The reading constructor tests the same
        // condition, so both sides read the same bytes.
        if (isValidResult()) {
            out.write(info, flags);
        }
    }

    public EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult(EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam param, JSONObject obj) throws JSONException {
        super(param, obj);

        if (isValidResult()) {
            // The context comes from the param and is null if the param came from a parcel.
            info = new EswsPrefs$EswsPrefsFormWithPassengersInfo(obj,
                    EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam.getContext(param));
        } else {
            info = null;
        }
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult readFrom(ParcelReader reader) {
            return new EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult(reader);
        }

        @Override
        public EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult[] newArray(int size) {
            return new EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult[size];
        }
    };

    public EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult(ParcelReader reader) {
        super(reader);

        // This must mirror the condition in save(), or the reader falls out of step with the data.
        if (isValidResult()) {
            info = (EswsPrefs$EswsPrefsFormWithPassengersInfo) reader.readObject(EswsPrefs$EswsPrefsFormWithPassengersInfo.CREATOR);
        } else {
            info = null;
        }
    }
}
