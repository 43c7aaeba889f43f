package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

@Keep
public class EswsPrefs$EswsPutPrefsSearchItemResult extends EswsBase$EswsResult<EswsPrefs$EswsPutPrefsSearchItemParam> {

    private final int guid;

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPutPrefsSearchItemResult readFrom(ParcelReader reader) {
            return new EswsPrefs$EswsPutPrefsSearchItemResult(reader);
        }

        @Override
        public EswsPrefs$EswsPutPrefsSearchItemResult[] newArray(int size) {
            return new EswsPrefs$EswsPutPrefsSearchItemResult[size];
        }
    };

    public int getGuid() {
        return guid;
    }

    @Override
    public void save(ApiDataWriter output, int flags) {
        super.save(output, flags);
        // The guid is written only for valid results and after the base fields. The parcel
        // constructor must read it under the same condition and in the same order, or the stream
        // will be misaligned.
        if (isValidResult()) {
            output.write(guid);
        }
    }

    public EswsPrefs$EswsPutPrefsSearchItemResult(EswsPrefs$EswsPutPrefsSearchItemParam param, TaskErrors$ITaskError error, int guid) {
        super(param, error);
        this.guid = guid;
    }

    public EswsPrefs$EswsPutPrefsSearchItemResult(EswsPrefs$EswsPutPrefsSearchItemParam param, JSONObject json) {
        super(param, json);
        if (isValidResult()) {
            // optInt yields 0 when "data" is missing or not numeric. That keeps it apart from the
            // -1 given to invalid results.
            guid = json.optInt("data");
        } else {
            // -1 marks a result that carries no guid.
            guid = -1;
        }
    }

    public EswsPrefs$EswsPutPrefsSearchItemResult(ParcelReader reader) {
        super(reader);
        if (isValidResult()) {
            guid = reader.readInt();
        } else {
            guid = -1;
        }
    }

}
