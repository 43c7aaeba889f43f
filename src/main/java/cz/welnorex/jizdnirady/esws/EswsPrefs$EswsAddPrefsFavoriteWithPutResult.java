package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

/**
 * Result of the body-based add. It holds the int returned under "data" as guid, or -1 when the
 * result is not valid.
 */
@Keep
public class EswsPrefs$EswsAddPrefsFavoriteWithPutResult extends EswsBase$EswsResult<EswsPrefs$EswsAddPrefsFavoriteWithPutParam> {
    private final int guid;

    public EswsPrefs$EswsAddPrefsFavoriteWithPutResult(EswsPrefs$EswsAddPrefsFavoriteWithPutParam param, JSONObject data) {
        super(param, data);
        if (isValidResult()) {
            // optInt yields 0, not -1, when "data" is missing or not numeric.
            this.guid = data.optInt("data");
        } else {
            this.guid = -1;
        }
    }

    public EswsPrefs$EswsAddPrefsFavoriteWithPutResult(EswsPrefs$EswsAddPrefsFavoriteWithPutParam param, TaskErrors$ITaskError error, int guid) {
        super(param, error);
        this.guid = guid;
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsAddPrefsFavoriteWithPutResult readFrom(ParcelReader in) {
            return new EswsPrefs$EswsAddPrefsFavoriteWithPutResult(in);
        }

        @Override
        public EswsPrefs$EswsAddPrefsFavoriteWithPutResult[] newArray(int i) {
            return new EswsPrefs$EswsAddPrefsFavoriteWithPutResult[i];
        }
    };

    public EswsPrefs$EswsAddPrefsFavoriteWithPutResult(ParcelReader in) {
        super(in);
        // guid is in the parcel only for valid results, mirroring save. Both sides must test the
        // same condition, or later reads are shifted.
        if (isValidResult()) {
            this.guid = in.readInt();
        } else {
            this.guid = -1;
        }
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        super.save(writer, flags);
        if (isValidResult()) {
            writer.write(guid);
        }
    }

    public int getGuid() {
        return guid;
    }
}
