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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs form preferences with passenger preferences, taken from the "form" and "passengers"
 * sub-objects of one JSON object.
 */
@Keep
public class EswsPrefs$EswsPrefsFormWithPassengersInfo extends ApiBase$ApiParcelable
{
    private final EswsPrefs$EswsPrefsFormInfo formInfo;
    private final EswsPrefs$EswsPrefsPassengersInfo passengersInfo;

    /**
     * Only the form part receives the Context; passengers are parsed without it.
     */
    public EswsPrefs$EswsPrefsFormWithPassengersInfo(@NonNull JSONObject json, @Nullable Context context) throws JSONException
    {
        this.formInfo = new EswsPrefs$EswsPrefsFormInfo(JsonUtils.optJsonObject(json, "form"), context);
        this.passengersInfo = new EswsPrefs$EswsPrefsPassengersInfo(JsonUtils.optJsonObject(json, "passengers"));
    }

    public EswsPrefs$EswsPrefsFormInfo getFormInfo()
    {
        return this.formInfo;
    }

    public EswsPrefs$EswsPrefsPassengersInfo getPassengersInfo()
    {
        return this.passengersInfo;
    }

    /**
     * Order formInfo then passengersInfo must match save, or the two parts are read from the wrong
     * bytes.
     */
    public EswsPrefs$EswsPrefsFormWithPassengersInfo(@NonNull ParcelReader reader)
    {
        this.formInfo = reader.readObject(EswsPrefs$EswsPrefsFormInfo.CREATOR);
        this.passengersInfo = reader.readObject(EswsPrefs$EswsPrefsPassengersInfo.CREATOR);
    }

    public static final ApiParcelCreator<EswsPrefs$EswsPrefsFormWithPassengersInfo> CREATOR = new ApiParcelCreator<EswsPrefs$EswsPrefsFormWithPassengersInfo>() {
        @Override
        public EswsPrefs$EswsPrefsFormWithPassengersInfo readFrom(ParcelReader reader)
        {
            return new EswsPrefs$EswsPrefsFormWithPassengersInfo(reader);
        }

        @Override
        public EswsPrefs$EswsPrefsFormWithPassengersInfo[] newArray(int size)
        {
            return new EswsPrefs$EswsPrefsFormWithPassengersInfo[size];
        }
    };

    @Override
    public void save(@NonNull ApiDataWriter writer, int flags)
    {
        writer.write(this.formInfo, flags);
        writer.write(this.passengersInfo, flags);
    }
}
