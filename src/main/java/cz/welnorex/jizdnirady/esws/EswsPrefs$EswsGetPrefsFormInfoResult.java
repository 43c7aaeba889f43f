package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed form info. It is null whenever the result is not valid, including every error
 * result the param creates.
 */
@Keep
public class EswsPrefs$EswsGetPrefsFormInfoResult extends EswsBase$EswsResult<EswsPrefs$EswsGetPrefsFormInfoParam> {
    private final EswsPrefs$EswsPrefsFormInfo info;

    public EswsPrefs$EswsGetPrefsFormInfoResult(EswsPrefs$EswsGetPrefsFormInfoParam param, JSONObject data) throws JSONException {
        super(param, data);
        if (isValidResult()) {
            // Parsing receives the request's context. On a param restored from a parcel that
            // context is null.
            this.info = new EswsPrefs$EswsPrefsFormInfo(data, EswsPrefs$EswsGetPrefsFormInfoParam.getContext(param));
        } else {
            this.info = null;
        }
    }

    public EswsPrefs$EswsGetPrefsFormInfoResult(EswsPrefs$EswsGetPrefsFormInfoParam param, TaskErrors$ITaskError error, EswsPrefs$EswsPrefsFormInfo info) {
        super(param, error);
        this.info = info;
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsGetPrefsFormInfoResult readFrom(ParcelReader in) {
            return new EswsPrefs$EswsGetPrefsFormInfoResult(in);
        }

        @Override
        public EswsPrefs$EswsGetPrefsFormInfoResult[] newArray(int i) {
            return new EswsPrefs$EswsGetPrefsFormInfoResult[i];
        }
    };

    public EswsPrefs$EswsGetPrefsFormInfoResult(ParcelReader in) {
        super(in);
        if (isValidResult()) {
            // Form info is read only when valid, mirroring save. The two checks must stay in step
            // or the stream is misread.
            this.info = (EswsPrefs$EswsPrefsFormInfo) in.readObject(EswsPrefs$EswsPrefsFormInfo.CREATOR);
        } else {
            this.info = null;
        }
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        super.save(writer, flags);
        if (isValidResult()) {
            writer.write(info, flags);
        }
    }

    /**
     * Returns null unless the result is valid.
     */
    public EswsPrefs$EswsPrefsFormInfo getInfo() {
        return info;
    }
}
