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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r5.o_2;

/**
 * Form preferences: favourite and history search items and shields, each read from a JSON array
 * into an immutable list.
 */
@Keep
public class EswsPrefs$EswsPrefsFormInfo extends ApiBase$ApiParcelable
{
    private final o_2 favorites;
    private final o_2 history;
    private final o_2 shields;

    /**
     * The keys are "favorite" (singular), "history" and "shields". Shield items get no Context,
     * unlike search items. An element that is not a JSON object makes getJSONObject throw, which
     * aborts the whole form.
     */
    public EswsPrefs$EswsPrefsFormInfo(@NonNull JSONObject json, @Nullable Context context) throws JSONException
    {
        o_2.a_2 favoritesBuilder = new o_2.a_2();
        JSONArray favoritesJson = JsonUtils.optJsonArray(json, "favorite");
        for (int i = 0; i < favoritesJson.length(); i++) {
            favoritesBuilder.a(new EswsPrefs$EswsPrefsSearchItemInfo(favoritesJson.getJSONObject(i), context));
        }
        this.favorites = favoritesBuilder.k();

        o_2.a_2 historyBuilder = new o_2.a_2();
        JSONArray historyJson = JsonUtils.optJsonArray(json, "history");
        for (int i = 0; i < historyJson.length(); i++) {
            historyBuilder.a(new EswsPrefs$EswsPrefsSearchItemInfo(historyJson.getJSONObject(i), context));
        }
        this.history = historyBuilder.k();

        o_2.a_2 shieldsBuilder = new o_2.a_2();
        JSONArray shieldsJson = JsonUtils.optJsonArray(json, "shields");
        for (int i = 0; i < shieldsJson.length(); i++) {
            shieldsBuilder.a(new EswsPrefs$EswsPrefsShieldInfo(shieldsJson.getJSONObject(i)));
        }
        this.shields = shieldsBuilder.k();
    }

    public o_2 getFavorites()
    {
        return this.favorites;
    }

    public o_2 getHistory()
    {
        return this.history;
    }

    public o_2 getShields()
    {
        return this.shields;
    }

    /**
     * Read order favorites, history, shields must match save.
     */
    public EswsPrefs$EswsPrefsFormInfo(@NonNull ParcelReader reader)
    {
        this.favorites = reader.readImmutableList(EswsPrefs$EswsPrefsSearchItemInfo.CREATOR);
        this.history = reader.readImmutableList(EswsPrefs$EswsPrefsSearchItemInfo.CREATOR);
        this.shields = reader.readImmutableList(EswsPrefs$EswsPrefsShieldInfo.CREATOR);
    }

    public static final ApiParcelCreator<EswsPrefs$EswsPrefsFormInfo> CREATOR = new ApiParcelCreator<EswsPrefs$EswsPrefsFormInfo>() {
        @Override
        public EswsPrefs$EswsPrefsFormInfo readFrom(ParcelReader reader)
        {
            return new EswsPrefs$EswsPrefsFormInfo(reader);
        }

        @Override
        public EswsPrefs$EswsPrefsFormInfo[] newArray(int size)
        {
            return new EswsPrefs$EswsPrefsFormInfo[size];
        }
    };

    @Override
    public void save(@NonNull ApiDataWriter writer, int flags)
    {
        writer.write(this.favorites, flags);
        writer.write(this.history, flags);
        writer.write(this.shields, flags);
    }

}
