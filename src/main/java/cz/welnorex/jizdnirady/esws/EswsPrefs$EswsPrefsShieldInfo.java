package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtils;

@Keep
public class EswsPrefs$EswsPrefsShieldInfo extends ApiBase$ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPrefsShieldInfo readFrom(ParcelReader in) {
            return new EswsPrefs$EswsPrefsShieldInfo(in);
        }

        @Override
        public EswsPrefs$EswsPrefsShieldInfo[] newArray(int size) {
            return new EswsPrefs$EswsPrefsShieldInfo[size];
        }
    };
    final private String combId;
    final private int tabType;
    final private int activation;

    public EswsPrefs$EswsPrefsShieldInfo(String combId, int tabType, int activation) {
        this.combId = combId;
        this.tabType = tabType;
        this.activation = activation;
    }

    /**
     * Missing keys become "" for combId and 0 for tabType and activation.
     */
    public EswsPrefs$EswsPrefsShieldInfo(JSONObject json) {
        combId = JsonUtils.optStringOrEmpty(json, "combId");
        tabType = json.optInt("tabType");
        activation = json.optInt("activation");
    }

    /**
     * The keys match those read by the JSON constructor, so output read back gives equal field
     * values.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("combId", combId);
        json.put("tabType", tabType);
        json.put("activation", activation);
        return json;
    }

    public int getActivation() {
        return activation;
    }

    public String getCombId() {
        return combId;
    }

    public int getTabType() {
        return tabType;
    }

    /**
     * Field order must match save(): combId, tabType, then activation.
     */
    public EswsPrefs$EswsPrefsShieldInfo(ParcelReader in) {
        combId = in.readString();
        tabType = in.readInt();
        activation = in.readInt();
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        out.write(combId);
        out.write(tabType);
        out.write(activation);
    }
}
