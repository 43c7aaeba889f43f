package cz.welnorex.jizdnirady.esws;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import app.util.JsonUtils;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a single user input stored under the "userInput" key, both in JSON and in the parcel.
 */
@Keep
public class EswsPrefs$EswsPrefsItemArrDepInfo extends ApiBase$ApiParcelable
{
    private final EswsPrefs$EswsPrefsUserInputArrDepInfo userInput;

    /**
     * Unlike the connection variant, this constructor declares no JSONException.
     */
    public EswsPrefs$EswsPrefsItemArrDepInfo(@NonNull JSONObject json, @Nullable Context context)
    {
        this.userInput = new EswsPrefs$EswsPrefsUserInputArrDepInfo(JsonUtils.optJsonObject(json, "userInput"), context);
    }

    public EswsPrefs$EswsPrefsUserInputArrDepInfo getUserInput()
    {
        return this.userInput;
    }

    /**
     * The input is nested under "userInput", the key the JSON constructor reads, so writing and
     * reading back keep the same shape.
     */
    @NonNull
    public JSONObject createJSON(@NonNull TaskContext context) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("userInput", this.userInput.createJSON(context));
        return json;
    }


    public EswsPrefs$EswsPrefsItemArrDepInfo(EswsPrefs$EswsPrefsUserInputArrDepInfo userInput)
    {
        this.userInput = userInput;
    }

    /**
     * The parcel holds only the nested object, matching save.
     */
    public EswsPrefs$EswsPrefsItemArrDepInfo(@NonNull ParcelReader reader)
    {
        this.userInput = reader.readObject(EswsPrefs$EswsPrefsUserInputArrDepInfo.CREATOR);
    }

    public static final ApiParcelCreator<EswsPrefs$EswsPrefsItemArrDepInfo> CREATOR = new ApiParcelCreator<EswsPrefs$EswsPrefsItemArrDepInfo>() {
        @Override
        public EswsPrefs$EswsPrefsItemArrDepInfo readFrom(ParcelReader reader)
        {
            return new EswsPrefs$EswsPrefsItemArrDepInfo(reader);
        }

        @Override
        public EswsPrefs$EswsPrefsItemArrDepInfo[] newArray(int size)
        {
            return new EswsPrefs$EswsPrefsItemArrDepInfo[size];
        }
    };

    @Override
    public void save(@NonNull ApiDataWriter writer, int flags)
    {
        writer.write(this.userInput, flags);
    }
}
