package cz.welnorex.jizdnirady.esws;

import android.content.Context;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskContext;

import org.json.JSONException;
import org.json.JSONObject;

import sc.c_2;

import app.util.JsonUtils;

@Keep
public class EswsPrefs$EswsPrefsSearchItemInfo extends ApiBase$ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPrefsSearchItemInfo readFrom(ParcelReader in) {
            return new EswsPrefs$EswsPrefsSearchItemInfo(in);
        }

        @Override
        public EswsPrefs$EswsPrefsSearchItemInfo[] newArray(int size) {
            return new EswsPrefs$EswsPrefsSearchItemInfo[size];
        }
    };
    final private int id;
    final private String combId;
    final private int tabType;
    final private c_2 timestamp;
    final private EswsPrefs$EswsPrefsItemConnInfo conn;
    final private EswsPrefs$EswsPrefsItemArrDepInfo arrDep;

    public EswsPrefs$EswsPrefsSearchItemInfo(int id, String combId, int tabType, c_2 timestamp, EswsPrefs$EswsPrefsItemConnInfo conn, EswsPrefs$EswsPrefsItemArrDepInfo arrDep) {
        this.id = id;
        this.combId = combId;
        this.tabType = tabType;
        this.timestamp = timestamp;
        this.conn = conn;
        this.arrDep = arrDep;
    }

    public EswsPrefs$EswsPrefsSearchItemInfo(JSONObject json, Context context) throws JSONException {
        id = json.optInt("id");
        combId = JsonUtils.optStringOrEmpty(json, "combId");
        tabType = json.optInt("tabType");

        String dateTimeString = JsonUtils.optStringOrEmpty(json, "timeStamp");
        // A missing or empty "timeStamp" becomes the current time rather than a fixed value.
        timestamp = !dateTimeString.equals("") ? CrwsUtils.parseIsoDateTime(dateTimeString) : new c_2(System.currentTimeMillis());

        // This constructor always creates conn and arrDep. Only the field constructor can leave
        // them null, and createJSON checks for that.
        conn = new EswsPrefs$EswsPrefsItemConnInfo(JsonUtils.optJsonObject(json, "conn"), context);
        arrDep = new EswsPrefs$EswsPrefsItemArrDepInfo(JsonUtils.optJsonObject(json, "arrDep"), context);
    }

    public JSONObject createJSON(TaskContext ctx) throws JSONException {
        JSONObject json = new JSONObject();
        // -1 suppresses the "id" key. Reading such JSON back gives 0 from optInt, not -1.
        if (id != -1) {
            json.put("id", id);
        }
        json.put("combId", combId);
        json.put("tabType", tabType);
        json.put("timeStamp", CrwsUtils.formatIsoDateTime(timestamp));
        if (conn != null) {
            json.put("conn", conn.createJSON(ctx));
        }
        if (arrDep != null) {
            json.put("arrDep", arrDep.createJSON(ctx));
        }
        return json;
    }

    public EswsPrefs$EswsPrefsItemArrDepInfo getArrDep() {
        return arrDep;
    }

    public String getCombId() {
        return combId;
    }

    public EswsPrefs$EswsPrefsItemConnInfo getConn() {
        return conn;
    }

    public int getId() {
        return id;
    }

    public int getTabType() {
        return tabType;
    }

    public c_2 getTimestamp() {
        return timestamp;
    }

    /**
     * Field order must match save(), including the two nested objects.
     */
    public EswsPrefs$EswsPrefsSearchItemInfo(ParcelReader in) {
        id = in.readInt();
        combId = in.readString();
        tabType = in.readInt();
        timestamp = in.readDateTime();
        conn = (EswsPrefs$EswsPrefsItemConnInfo) in.readObject(EswsPrefs$EswsPrefsItemConnInfo.CREATOR);
        arrDep = (EswsPrefs$EswsPrefsItemArrDepInfo) in.readObject(EswsPrefs$EswsPrefsItemArrDepInfo.CREATOR);
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        out.write(id);
        out.write(combId);
        out.write(tabType);
        out.write(timestamp);
        out.write(conn, flags);
        out.write(arrDep, flags);
    }

    /**
     * id and timestamp are left out of equality, so the same search saved at different times
     * compares equal. hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        EswsPrefs$EswsPrefsSearchItemInfo that = (EswsPrefs$EswsPrefsSearchItemInfo) o;
        if (tabType != that.tabType) {
            return false;
        }
        if (combId != null) {
            if (!combId.equals(that.combId)) {
                return false;
            }
        } else if (that.combId != null) {
            return false;
        }
        if (conn != null) {
            if (!conn.equals(that.conn)) {
                return false;
            }
        } else if (that.conn != null) {
            return false;
        }
        if (arrDep != null) {
            return arrDep.equals(that.arrDep);
        }
        return that.arrDep == null;
    }

    @Override
    public int hashCode() {
        int result = combId != null ? combId.hashCode() : 0;
        result = 31 * result + tabType;
        result = 31 * result + (conn != null ? conn.hashCode() : 0);
        result = 31 * result + (arrDep != null ? arrDep.hashCode() : 0);
        return result;
    }
}
