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
 * Wraps a single connection user input stored under the "userInput" key.
 */
@Keep
public class EswsPrefs$EswsPrefsItemConnInfo extends ApiBase$ApiParcelable
{
    private final EswsPrefs$EswsPrefsUserInputConnInfo userInput;

    /**
     * A JSONException from the nested parse propagates and aborts the whole item.
     */
    public EswsPrefs$EswsPrefsItemConnInfo(@NonNull JSONObject json, @Nullable Context context) throws JSONException
    {
        this.userInput = new EswsPrefs$EswsPrefsUserInputConnInfo(JsonUtils.optJsonObject(json, "userInput"), context);
    }

    public EswsPrefs$EswsPrefsUserInputConnInfo getUserInput()
    {
        return this.userInput;
    }

    /**
     * Nests the input under "userInput", the key the JSON constructor reads, so a written item
     * reads back unchanged in shape.
     */
    @NonNull
    public JSONObject createJSON(@NonNull TaskContext context) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("userInput", this.userInput.createJSON(context));
        return json;
    }

    public EswsPrefs$EswsPrefsItemConnInfo(EswsPrefs$EswsPrefsUserInputConnInfo userInput)
    {
        this.userInput = userInput;
    }

    /**
     * The parcel holds only the nested object, matching save.
     */
    public EswsPrefs$EswsPrefsItemConnInfo(@NonNull ParcelReader reader)
    {
        this.userInput = reader.readObject(EswsPrefs$EswsPrefsUserInputConnInfo.CREATOR);
    }

    public static final ApiParcelCreator<EswsPrefs$EswsPrefsItemConnInfo> CREATOR = new ApiParcelCreator<EswsPrefs$EswsPrefsItemConnInfo>() {
        @Override
        public EswsPrefs$EswsPrefsItemConnInfo readFrom(ParcelReader reader)
        {
            return new EswsPrefs$EswsPrefsItemConnInfo(reader);
        }

        @Override
        public EswsPrefs$EswsPrefsItemConnInfo[] newArray(int size)
        {
            return new EswsPrefs$EswsPrefsItemConnInfo[size];
        }
    };

    @Override
    public void save(@NonNull ApiDataWriter writer, int flags)
    {
        writer.write(this.userInput, flags);
    }
}
