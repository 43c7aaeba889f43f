/*
 * Stores saved connection searches as two lists of FjParam entries, favorites and history, along
 * with a map of extra search options (FjExtParam) keyed by timetable-combination id, all in one
 * versioned file. It also defines the value types those entries are built from, each of which can
 * be written to a parcel and to JSON. The constructor loads the file through serializer.
 * clearResults, clearSecondList, putExtParam and updateParam rewrite the whole file through
 * saveHistory. saveFavorites only broadcasts a ChangeReceiver action. When reading, the code
 * branches on the file's data version and on per-class versions from createClassVersionsMap, so
 * older layouts still load. FjParam converts to and from the EswsPrefs search-item form, mapping
 * the bits of FjExtParam.flags to the advanced-form booleans.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ApiBroadcastReceiver;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.crws.CrwsConnections.ConnectionParmsInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsDelayHistoryInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsSearchConnectionsParam;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsSearchConnectionsResult;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces.CrwsObjectName;
import cz.welnorex.jizdnirady.crws.CrwsPlaces.CrwsTimetableObjectInfo;
import cz.welnorex.jizdnirady.crws.CrwsRestrictions.CrwsRestriction;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainDataInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs.EswsPrefsAdvancedFormConnInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs.EswsPrefsItemConnInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs.EswsPrefsObjectItemInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs.EswsPrefsSearchItemInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs.EswsPrefsUserInputConnInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable;
import cz.welnorex.jizdnirady.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collect.ImmutableList;
import r5.p_2;

import app.util2.TimeFormat;

import app.util.JsonUtils;
import app.util.ObjectUtils;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import com.albedor.threeds.sdk.infrastructure.DataHelpers;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import util.JourneyComparator;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import t5.d;
import time.DateTime;
import text.StringUtils;

/**
 * The type argument to ParamsDbBase makes the inherited favorites and history fields hold FjParam
 * items, so findFavorite, containsFavorite and the serializer all work on FjParam values.
 */
public class FjParamsDb extends ParamsDbBase<FjParamsDb.FjParam> {
    /**
     * Keyed by the tag passed to putExtParam and getExtParam. putExtParam never mutates the
     * current object: it copies it into a HashMap, adds the entry and assigns a newly built
     * object. A reference taken earlier therefore keeps its old contents.
     */
    public p_2<String, FjExtParam> extParams = p_2.m();

    /**
     * Listens for a single action string. Subclasses supply onChanged, which runs for every
     * received broadcast with that action. saveFavorites is the sender in this class.
     */
    public static abstract class ChangeReceiver extends ApiBroadcastReceiver {
        /**
         * Built from the nested class's binary name, so the value is
         * "cz.welnorex.jizdnirady.db.FjParamsDb$ChangeReceiver.ACTION". Renaming or moving the
         * class changes the action string that senders and receivers must share.
         */
        public static final String ACTION = ChangeReceiver.class.getName() + ".ACTION";
        public ChangeReceiver() {
            super(ACTION);
        }
        /**
         * Sends an Intent that has only the action and no extras, so receivers cannot tell what
         * changed and must reload whatever they show.
         */
        public static void send(Context context) {
            Intent intent = new Intent(ACTION);
            ApiBroadcastReceiver.sendBroadcast(context, intent);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored. Every delivery maps to one onChanged call.
            onChanged();
        }
        public abstract void onChanged();
        /**
         * Returns whatever the base register call returns. When that result is true and
         * checkExists is set, onChanged also runs once synchronously, so the caller can refresh
         * right away instead of waiting for the next broadcast.
         */
        public boolean register(Context context, boolean checkExists) {
            boolean exists = super.register(context);
            if (exists && checkExists) {
                onChanged();
            }
            return exists;
        }
    }

    /**
     * The anonymous subclass supplies the per-class version table that
     * ParcelReader.getClassVersion consults while an older file is read. The reader constructors
     * of FjParam and FjExtParam choose their field layout from those numbers.
     */
    public final FileUtils.VersionedFileFormat paramsFile = new FileUtils.VersionedFileFormat(getSelf(), "FjParamsDb.obj", 22, 0, 21) {
        @Override
        public p_2 createClassVersionsMap(int dataVersion) {
            if (dataVersion <= 21) {
                Map<String,Integer> m = new HashMap<>();
                // This entry gives version 3 for data version 21 only. Every older file falls into
                // the next block, which overwrites it with 2.
                m.put(CrwsConnectionInfo.class.getName(), 3);
                if (dataVersion <= 20) {
                    m.put(FjExtParam.class.getName(), 2);
                    m.put(CrwsConnectionInfo.class.getName(), 2);
                    m.put(ConnectionParmsInfo.class.getName(), 1);
                    m.put(CrwsConnectionTrainInfo.class.getName(), 6);
                    m.put(CrwsDelayHistoryInfo.class.getName(), 1);
                    m.put(CrwsRestriction.class.getName(), 3);
                    if (dataVersion <= 19) {
                        m.put(FjParam.class.getName(), 5);
                        m.put(CrwsTimetableObjectInfo.class.getName(), 3);
                        if (dataVersion <= 18) {
                            // The <=17 level overwrites this value with 1, so 2 survives only for
                            // data version 18.
                            m.put(EswsBasketOffersInfo.class.getName(), 2);
                            if (dataVersion <= 17) {
                                m.put(EswsBasketOffersInfo.class.getName(), 1);
                                if (dataVersion <= 16) {
                                    m.put(CrwsConnectionTrainInfo.class.getName(), 5);
                                    if (dataVersion <= 15) {
                                        m.put(CrwsTrainInfo.class.getName(), 1);
                                        m.put(CrwsConnectionTrainInfo.class.getName(), 4);
                                        if (dataVersion <= 14) {
                                            m.put(CrwsConnectionTrainInfo.class.getName(), 3);
                                            if (dataVersion <= 13) {
                                                m.put(CrwsConnectionTrainInfo.class.getName(), 2);
                                                if (dataVersion <= 12) {
                                                    m.put(CrwsRestriction.class.getName(), 2);
                                                    if (dataVersion <= 11) {
                                                        m.put(CrwsRestriction.class.getName(), 1);
                                                        if (dataVersion <= 10) {
                                                            m.put(CrwsConnectionTrainInfo.class.getName(), 1);
                                                            m.put(CrwsTrainDataInfo.class.getName(), 1);
                                                            // From this level down, FjExtParam class version 1
                                                            // makes its reader take via as a plain string and
                                                            // fill in empty agencies. FjParam versions 4 and
                                                            // lower make FjParam read from and to as strings.
                                                            if (dataVersion <= 9) {
                                                                m.put(CrwsTimetableObjectInfo.class.getName(), 1);
                                                                m.put(CrwsSearchConnectionsParam.class.getName(), 1);
                                                                m.put(FjExtParam.class.getName(), 1);
                                                                m.put(FjParam.class.getName(), 4);
                                                                if (dataVersion <= 8) {
                                                                    m.put(FjParam.class.getName(), 3);
                                                                    if (dataVersion <= 7) {
                                                                        m.put(FjParam.class.getName(), 2);
                                                                        // Data versions 3 to 7 stop here with FjParam at 2:
                                                                        // ext options come as an object, but the search-time
                                                                        // block and guid are absent. Only data version 2 and
                                                                        // lower reach class version 1, with inline via,
                                                                        // maxChanges and flags.
                                                                        if (dataVersion <= 2) {
                                                                            m.put(FjParam.class.getName(), 1);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                // The map is converted into the return type only after every level has written its
                // entries, so overwrites made by deeper levels are the values that get kept.
                return p_2.d(m);
            } else {
                return p_2.m();
            }
        }
    };

    /**
     * Instance field initializers, including paramsFile, serializer and extParams, run after
     * super(appComp) returns and before the load call, so both handlers already exist when the
     * file is read. The field context used here is inherited.
     */
    public FjParamsDb(AppComponent appComp) {
        super(appComp);

        // This is the only place here where stored data is loaded. serializer.read or
        // serializer.reset fills favorites, history and extParams. No save happens in this
        // constructor.
        FileUtils.load(context, paramsFile, serializer);
    }

    /**
     * Returns a separate HashSet built while holding the lock. Callers can iterate it later, and
     * changes to the returned set never reach extParams.
     */
    public synchronized Set<String> getExtParamIds() {
        return new HashSet<>(extParams.keySet());
    }

    /**
     * Never returns null. A missing tag, or a tag stored with a null value, yields a new
     * createDefault instance on each call, and that instance is not put into the map.
     */
    public synchronized FjExtParam getExtParam(String tag) {
        FjExtParam ret = extParams.get(tag);
        if (ret == null) {
            ret = FjExtParam.createDefault();
        }
        return ret;
    }

    /**
     * Only favorites are touched, and history keeps its cached results. Each entry is changed in
     * place through setResult, which also refreshes the entry's alias fields. Then the whole file
     * is rewritten, even when no favorite held a result.
     */
    public synchronized void clearResults() {
        for (int i = 0; i < favorites.size(); i++) {
            FjParam p = favorites.get(i);
            FjParam.setResult(p, null);
        }
        saveHistory();
    }

    /**
     * Replaces history and writes the file. favorites and the extParams map are kept as they are.
     */
    public synchronized void clearSecondList() {
        history = ImmutableList.s();
        saveHistory();
    }

    /** The search options stored for a timetable combination, or the defaults. */
    public FjExtParam getDefaultVia(String combId) {
        return getExtParam(combId);
    }

    /**
     * Same lookup as getFavorite. Both return the inherited findFavorite result for the given
     * parameters.
     */
    public synchronized FjParam findEqual(FjParam param) {
        return findFavorite(param);
    }

    public synchronized FjParam getFavorite(FjParam param) {
        return findFavorite(param);
    }

    public boolean isFavorite(FjParam param) {
        return containsFavorite(param);
    }

    /**
     * Plain forward to updateParam, with the same arguments and the same locking.
     */
    public void updateResult(FjParam param, boolean updateTimestamp, CrwsSearchConnectionsResult result, CrwsTimetableObjectInfo from, CrwsTimetableObjectInfo to) {
        updateParam(param, updateTimestamp, result, from, to);
    }

    /**
     * The comparison uses getExtParam, which returns a default for an unknown tag. Storing a value
     * equal to that default for a new tag therefore does nothing: no entry is added and no file is
     * written. FjExtParam.equals also compares hashSeed, so values that differ only in that field
     * count as a change.
     */
    public synchronized void putExtParam(String tag, FjExtParam extParam) {
        if (!ObjectUtils.equalsNullSafe(getExtParam(tag), extParam)) {
            Map<String,FjExtParam> m = new HashMap<>(extParams);
            m.put(tag, extParam);
            extParams = p_2.d(m);
            saveHistory();
        }
    }

    /**
     * Only favorites are searched, and the first entry whose matches accepts param is updated in
     * place. When none matches, nothing changes and nothing is saved. The result is always
     * replaced, so passing null clears it. from and to are replaced only when non-null. Example:
     * with updateTimestamp set, the entry's timeStamp becomes the current time, which moves it to
     * the front under compareTo.
     */
    public synchronized void updateParam(FjParam param, boolean updateTimestamp, CrwsSearchConnectionsResult result, CrwsTimetableObjectInfo from, CrwsTimetableObjectInfo to) {
        int idx = -1;
        for (int i=0; i<favorites.size(); i++) {
            FjParam p = favorites.get(i);
            // matches is called on the stored entry with param as argument, and it can set bit 16
            // in the stored entry's FjExtParam.flags when param has that bit. The stored entry can
            // therefore change even when no match is found.
            if (p.matches(param)) {
                idx = i;
                break;
            }
        }
        if (idx >= 0) {
            FjParam.setResult(favorites.get(idx), result);
            if (updateTimestamp)
                FjParam.setTimeStamp(favorites.get(idx), System.currentTimeMillis());
            if (from != null)
                FjParam.setFrom(favorites.get(idx), from);
            if (to != null)
                FjParam.setTo(favorites.get(idx), to);
            saveHistory();
        }
    }

    /**
     * Writes nothing to disk. Favorites reach the file only through saveHistory, which writes both
     * lists. This override only notifies ChangeReceiver subclasses.
     */
    @Override
    public void saveFavorites() {
        ChangeReceiver.send(context);
    }

    public static p_2<String, FjExtParam> getExtParams(FjParamsDb self) {
        return self.extParams;
    }

    /**
     * Replaces the field without saving. The serializer uses it while reading, where writing the
     * file back would not be wanted.
     */
    public static void setExtParams(FjParamsDb self, p_2<String, FjExtParam> extParams) {
        self.extParams = extParams;
    }

    /**
     * Every call rewrites the whole file: both lists and the full extParams map, in the order
     * serializer.write defines.
     */
    @Override
    public void saveHistory() {
        FileUtils.save(context, paramsFile, serializer);
    }

    /**
     * read and write must walk the same sequence: favorites, history, then an entry count, then
     * that many pairs of a string key and an FjExtParam object. Any field added to write needs a
     * matching read, gated on a data-version check so older files still load.
     */
    public final FileUtils.FileStateHandler serializer = new FileUtils.FileStateHandler() {
        @Override
        public void read(ParcelReader reader) {
            favorites = reader.readImmutableList(FjParam.CREATOR);
            history = reader.readImmutableList(FjParam.CREATOR);
            // Files with data version below 7 end after the two lists. Reading a count there would
            // consume data that is not part of this state, so the map is set directly instead.
            if (reader.getDataVersion() < 7) {
                setExtParams(FjParamsDb.this, p_2.m());
            } else {
                // Each entry is read as a key string followed by an FjExtParam object. The
                // FjExtParam object decodes itself according to its own class version from
                // createClassVersionsMap.
                int cnt = reader.readInt();
                p_2.a_2<String, FjExtParam> b = p_2.b();
                for (int i = 0; i < cnt; i++) {
                    String cat = reader.readString();
                    FjExtParam extParam = (FjExtParam) reader.readObject(FjExtParam.CREATOR);
                    b.f(cat, extParam);
                }
                // The map is assigned only after all entries are read, so extParams is never left
                // holding part of a file.
                setExtParams(FjParamsDb.this, b.a());
            }
        }

        @Override
        public void reset() {
            // Sets all three state fields back to their starting values. It writes nothing to the
            // file.
            favorites = ImmutableList.s();
            history = ImmutableList.s();
            setExtParams(FjParamsDb.this, p_2.m());
        }

        @Override
        public void write(ApiDataWriter writer) {
            writer.write(favorites, 0);
            writer.write(history, 0);
            // The count goes before the pairs so read knows how many key and value pairs to
            // consume. It is taken from the same field that the loop below iterates.
            writer.write(FjParamsDb.getExtParams(FjParamsDb.this).size());
            for (Map.Entry<String,FjExtParam> e : FjParamsDb.getExtParams(FjParamsDb.this).entrySet()) {
                writer.write(e.getKey());
                writer.write(e.getValue(), 0);
            }
        }
    };

    /**
     * An immutable transport-mode choice with an id, a display name in the data's language, an
     * enabled switch and a type code. equals and hashCode cover all four fields, so a disabled
     * copy from withEnabled is not equal to the enabled original.
     */
    public static class Vehicle extends ApiParcelable {
        public final int id;
        public final String name;
        public final boolean enabled;
        public final int type;

        /**
         * These are the type codes isRailOrBus compares against the type field. A type value
         * outside 1 to 3 is simply stored.
         */
        public static int TYPE_RAIL = 1;
        public static int TYPE_BUS = 2;
        public static int TYPE_TRAM = 3;
        public static int TYPE_UNKNOWN = 0;

        public Vehicle(int id, String name, boolean enabled, int type) {
            this.id = id;
            this.name = name;
            this.enabled = enabled;
            this.type = type;
        }

        public static final ApiParcelCreator<Vehicle> CREATOR = new ApiParcelCreator<Vehicle>() {
            @Override
            public Vehicle a(ParcelReader reader) {
                return new Vehicle(reader);
            }

            @Override
            public Vehicle[] newArray(int size) {
                return new Vehicle[size];
            }
        };

        /**
         * Missing keys give 0 for id and type and false for enabled, the standard org.json opt
         * defaults.
         */
        public Vehicle(JSONObject json) {
            this.id = json.optInt("id");
            this.name = JsonUtils.optStringOrEmpty(json, "name");
            this.enabled = json.optBoolean("enabled");
            this.type = json.optInt("type");
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(id);
            writer.write(name);
            writer.write(enabled);
            writer.write(type);
        }

        public JSONObject createJSON () throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("name", name);
            json.put("enabled", enabled);
            json.put("type", type);
            return json;
        }

        public Vehicle(ParcelReader reader) {
            this.id = reader.readInt();
            this.name = reader.readString();
            this.enabled = reader.readBoolean();
            this.type = reader.readInt();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj instanceof Vehicle) {
                Vehicle ve = (Vehicle) obj;
                return this.id == ve.id && ObjectUtils.equalsNullSafe(this.name, ve.name) && this.enabled == ve.enabled && this.type == ve.type;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Seed 17 with multiplier 29 over the same four fields that equals compares, which
            // keeps equal vehicles at equal hashes.
            int result = 17;
            result = 29*result + id;
            result = 29*result + ObjectUtils.hashCodeNullSafe(name);
            result = 29*result + (enabled?1:0);
            result = 29*result + type;
            return result;
        }

        /**
         * Copies every other field. fromSearchItem uses it to keep vehicles that are not selected
         * in the list while marking them disabled.
         */
        public Vehicle withEnabled(boolean enabled) {
            return new Vehicle(id, name, enabled, type);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getId() {
            return id;
        }

        public String getName() { return name; }

        public String getLocalizedName(Context context) {
            return localizeName(getName(), context);
        }

        /**
         * Maps the known vehicle names to localized string resources. Any other name is returned
         * unchanged, so "tramvaj" yields R.string.vehicle_name_tram while an unlisted name comes
         * back as given. A null name throws NullPointerException, as any Java switch on a null
         * String does.
         */
        public static String localizeName(String name, Context context) {
            switch (name) {
                case "vlak":
                    return context.getString(R.string.vehicle_name_train);
                case "autobus":
                    return context.getString(R.string.vehicle_name_bus);
                case "metro":
                    return context.getString(R.string.vehicle_name_metro);
                case "tramvaj":
                    return context.getString(R.string.vehicle_name_tram);
                case "trolejbus":
                    return context.getString(R.string.vehicle_name_trolleybus);
                case "lanová dráha":
                    return context.getString(R.string.vehicle_name_cableway);
                case "loď":
                    return context.getString(R.string.vehicle_name_ship);
                case "ostatní":
                    return context.getString(R.string.vehicle_name_other);
            }
            return name;
        }

        public int getType() { return type; }
        /**
         * True only for type 1 or type 2.
         */
        public boolean isRailOrBus() { return type == TYPE_BUS || type == TYPE_RAIL; }

        /**
         * Same mapping as localizeName, with the Context argument placed first.
         */
        public static String localizeVehicleName(Context ctx, String vehicleName) {
            switch (vehicleName) {
                case "lanová dráha":
                    return ctx.getString(R.string.vehicle_name_cableway);
                case "tramvaj":
                    return ctx.getString(R.string.vehicle_name_tram);
                case "trolejbus":
                    return ctx.getString(R.string.vehicle_name_trolleybus);
                case "vlak":
                    return ctx.getString(R.string.vehicle_name_train);
                case "metro":
                    return ctx.getString(R.string.vehicle_name_metro);
                case "loď":
                    return ctx.getString(R.string.vehicle_name_ship);
                case "autobus":
                    return ctx.getString(R.string.vehicle_name_bus);
                case "ostatní":
                    return ctx.getString(R.string.vehicle_name_other);
            }
            return vehicleName;
        }

        /**
         * True for type 1 or type 2, the same test as isRailOrBus.
         */
        public final boolean isRailOrMetro() {
            if (this.type != 2 && this.type != 1) {
                return false;
            }
            return true;
        }
    }

    /**
     * An include or exclude flag plus a list of agency names. In the search-item conversions,
     * checked becomes ownerMaskExcludeInclude and the names are joined with commas into
     * ownerMaskNames.
     */
    public static class Agencies extends ApiParcelable {
        public final boolean checked;
        public final ImmutableList<String> names;

        public Agencies(boolean checked, ImmutableList<String> names) {
            this.checked = checked;
            this.names = names;
        }

        /**
         * Same fields with the arguments swapped. fromSearchItemInfo calls this form.
         */
        public Agencies(ImmutableList<String> names, boolean checked) {
            this(checked, names);
        }

        public static final ApiParcelCreator<Agencies> CREATOR = new ApiParcelCreator<Agencies>() {
            @Override
            public Agencies a(ParcelReader reader) {
                return new Agencies(reader);
            }

            @Override
            public Agencies[] newArray(int size) {
                return new Agencies[size];
            }
        };

        public ImmutableList<String> getNames() {
            return names;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * Each element of the "names" array is taken as a string in array order, and checked
         * defaults to false when absent. getString throws JSONException for an element that cannot
         * be read as a string.
         */
        public Agencies(JSONObject json) throws JSONException {
            checked = json.optBoolean("checked");
            ImmutableList.a_2<String> nm = new ImmutableList.a_2<>();
            JSONArray a = JsonUtils.optJsonArray(json, "names");
            for (int i=0; i<a.length(); i++) {
                String str = a.getString(i);
                nm.a(str);
            }
            names = nm.k();
        }

        /**
         * checked is written before names, and the ParcelReader constructor reads them in that
         * order.
         */
        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(checked);
            writer.writeStrings(names);
        }

        public JSONObject createJSON () throws JSONException {
            JSONObject json = new JSONObject();
            json.put("checked", checked);
            JSONArray a = new JSONArray();
            for (String n : names) {
                a.put(n);
            }
            // The "names" key is left out when the list is empty, so JSON for an empty agency list
            // carries only checked.
            if (a.length() > 0) {
                json.put("names", a);
            }
            return json;
        }

        public Agencies(ParcelReader reader) {
            checked = reader.readBoolean();
            names = reader.readStrings();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // getClass comparison means an instance of a subclass is never equal to an Agencies
            // instance. names is compared null-safely, and hashCode below uses the same two
            // fields.
            if (obj != null && getClass() == obj.getClass()) {
                Agencies agencies = (Agencies) obj;

                if (this.checked != agencies.checked) {
                    return false;
                } else {
                    ImmutableList<String> n = names;
                    ImmutableList<String> o = agencies.names;
                    return (n != null) ? n.equals(o) : o == null;
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int result = (checked?1:0);
            result = 31 * result + (names != null ? names.hashCode() : 0);
            return result;
        }
    }

    /**
     * Advanced options for one search: via stop, direct-only, change limit, flag bits, minimum
     * interchange time, vehicles, agencies and a walking switch. flags and walkingBeginningEnd can
     * be changed after construction, and both take part in equals and hashCode. Changing them on
     * an instance kept in a hashed collection, or shared by several FjParam copies, alters every
     * holder.
     */
    public static class FjExtParam extends ApiParcelable {
        public final CrwsTimetableObjectInfo via;
        public final boolean directJourneysOnly;
        /**
         * The default is 4. isNonDefault treats any other value as a user choice.
         */
        public final int maxChanges;
        /**
         * Bit meanings are read by the search-item conversions: 1 for low-deck and wheelchair, 2
         * for low-deck transfer, 4 for bicycle, 8 for children and 32 for no reservation. matches
         * can also set bit 16.
         */
        public int flags;
        /**
         * The default is -1. isNonDefault counts any value of 0 or more as non-default.
         */
        public final int minInterchangeTime;
        public final ImmutableList<Vehicle> vehicles;
        public final Agencies agencies;
        /**
         * Built by fromSearchItem from the owner-mask names, with commas replaced by semicolons
         * and a leading "-" added when excluding. Example: "A,B" with exclude gives "-A;B".
         * matches strips every '-' before comparing.
         */
        public final String agenciesString;
        public boolean walkingBeginningEnd;

        /**
         * Compared by equals and mixed into hashCode, but neither save nor createJSON writes it.
         * Every instance read back from a file or from JSON gets ObjectUtils.DEFAULT_HASH_SEED.
         */
        public int hashSeed = ObjectUtils.DEFAULT_HASH_SEED;

        public FjExtParam(CrwsTimetableObjectInfo via, boolean directJourneysOnly, int maxChanges, int flags, int minInterchangeTime, ImmutableList<Vehicle> vehicles, Agencies agencies, String agenciesString, boolean walkingBeginningEnd) {
            this.via = via;
            this.directJourneysOnly = directJourneysOnly;
            this.maxChanges = maxChanges;
            this.flags = flags;
            this.minInterchangeTime = minInterchangeTime;
            this.vehicles = vehicles;
            this.agencies = agencies;
            this.agenciesString = agenciesString;
            this.walkingBeginningEnd = walkingBeginningEnd;
        }

        public static final ApiParcelCreator<FjExtParam> CREATOR = new ApiParcelCreator<FjExtParam>() {
            @Override
            public FjExtParam a(ParcelReader reader) {
                return new FjExtParam(reader);
            }

            @Override
            public FjExtParam[] newArray(int size) {
                return new FjExtParam[size];
            }
        };

        public FjExtParam(JSONObject json) throws JSONException {
            via = new CrwsTimetableObjectInfo(JsonUtils.optJsonObject(json, "via"));
            directJourneysOnly = json.optBoolean("directJourneysOnly");
            maxChanges = json.optInt("maxChanges");
            flags = json.optInt("flags");
            minInterchangeTime = json.optInt("minInterchangeTime");
            ImmutableList.a_2<Vehicle> v = new ImmutableList.a_2<>();
            JSONArray ja = JsonUtils.optJsonArray(json, "vehicles");
            for (int i=0; i<ja.length(); i++)
                v.a(new Vehicle(ja.getJSONObject(i)));
            vehicles = v.k();
            agencies = new Agencies(JsonUtils.optJsonObject(json, "agencies"));
            agenciesString = JsonUtils.optStringOrEmpty(json, "agenciesString");
            // Unlike the other booleans, walkingBeginningEnd defaults to true when the key is
            // absent. This matches what the parcel reader assumes for class versions up to 2.
            walkingBeginningEnd = json.optBoolean("walkingBeginningEnd", true);
        }

        /**
         * Writes every serialized field. hashSeed and extFormatVersion are not written.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("via", via.createJSON());
            json.put("directJourneysOnly", directJourneysOnly);
            json.put("maxChanges", maxChanges);
            json.put("flags", flags);
            json.put("minInterchangeTime", minInterchangeTime);
            JSONArray v = new JSONArray();
            for (Vehicle ve : vehicles)
                v.put(ve.createJSON());
            json.put("vehicles", v);
            json.put("agencies", agencies.createJSON());
            json.put("agenciesString", agenciesString);
            json.put("walkingBeginningEnd", walkingBeginningEnd);
            return json;
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(via, flags);
            writer.write(directJourneysOnly);
            writer.write(maxChanges);
            writer.write(this.flags);
            writer.write(minInterchangeTime);
            writer.write(vehicles, flags);
            writer.write(agencies, flags);
            // Written with writeOpt and read back with readOptString, so the optional form must be
            // used on both sides.
            writer.writeOpt(agenciesString);
            writer.write(walkingBeginningEnd);
        }

        /**
         * Layout depends on the class version. Version 1 or lower stores via as a plain string and
         * has no agencies. Version 2 or lower has no walking flag, which becomes true. Example: at
         * version 2 the reader takes via as an object, the five scalars, vehicles, agencies and
         * the agencies string, then sets walkingBeginningEnd to true without reading.
         */
        public FjExtParam(ParcelReader reader) {
            int ver = reader.getClassVersion(FjExtParam.class.getName());
            if (ver <= 1) {
                this.via = new CrwsTimetableObjectInfo(reader.readString());
            } else {
                this.via = reader.readObject(CrwsTimetableObjectInfo.CREATOR);
            }
            this.directJourneysOnly = reader.readBoolean();
            this.maxChanges = reader.readInt();
            this.flags = reader.readInt();
            this.minInterchangeTime = reader.readInt();
            this.vehicles = reader.readImmutableList(Vehicle.CREATOR);
            // The agency data sits between vehicles and the walking flag in the stored layout, so
            // this check must come after the vehicle list is read.
            if (reader.getClassVersion(FjExtParam.class.getName()) <= 1) {
                agencies = new Agencies(false, ImmutableList.<String>s());
                agenciesString = "";
            } else {
                this.agencies = reader.readObject(Agencies.CREATOR);
                this.agenciesString = reader.readOptString();
            }
            if (reader.getClassVersion(FjExtParam.class.getName()) <= 2) {
                this.walkingBeginningEnd = true;
            } else {
                this.walkingBeginningEnd = reader.readBoolean();
            }
        }

        /**
         * Default values: empty via, not direct-only, 4 changes, no flags, -1 interchange time, no
         * vehicles, unchecked empty agencies and an empty string. walkingBeginningEnd comes from a
         * flag in the common database, so AppComponent.getInstance() must already be available.
         * When that flag is clear, isNonDefault returns true for this default.
         */
        public static FjExtParam createDefault() {
            return new FjExtParam(new CrwsTimetableObjectInfo(""), false, 4, 0, -1, ImmutableList.<Vehicle>s(), new Agencies(false, ImmutableList.<String>s()), "", AppComponent.getInstance().getCommonDb().isFlagSet(4194304));
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj != null && getClass() == obj.getClass()) {
                FjExtParam fjExtParam = (FjExtParam) obj;

                if (this.directJourneysOnly != fjExtParam.directJourneysOnly) {
                    return false;
                } else if (this.maxChanges != fjExtParam.maxChanges) {
                    return false;
                } else if (this.flags != fjExtParam.flags) {
                    return false;
                } else if (this.minInterchangeTime != fjExtParam.minInterchangeTime) {
                    return false;
                } else if (this.hashSeed != fjExtParam.hashSeed) {
                    return false;
                } else {
                    CrwsTimetableObjectInfo v1 = this.via;
                    CrwsTimetableObjectInfo v2 = fjExtParam.via;
                    if (v1 != null ? !v1.equals(v2) : v2 != null) {
                        return false;
                    } else {
                        ImmutableList<Vehicle> n = this.vehicles;
                        ImmutableList<Vehicle> o = fjExtParam.vehicles;
                        if (n != null ? !n.equals(o) : o != null) {
                            return false;
                        } else {
                            Agencies a1 = this.agencies;
                            Agencies a2 = fjExtParam.agencies;
                            if (a1 != null ? !a1.equals(a2) : a2 != null) {
                                return false;
                            } else {
                                String aStr1 = this.agenciesString;
                                String aStr2 = fjExtParam.agenciesString;
                                if (aStr1 != null ? !aStr1.equals(aStr2) : aStr2 != null) {
                                    return false;
                                } else {
                                    return this.walkingBeginningEnd == fjExtParam.walkingBeginningEnd;
                                }
                            }
                        }
                    }
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int result = (via != null ? via.hashCode() : 0);
            result = 31 * result + (directJourneysOnly ? 1 : 0);
            result = 31 * result + maxChanges;
            result = 31 * result + flags;
            result = 31 * result + minInterchangeTime;
            result = 31 * result + (vehicles != null ? vehicles.hashCode() : 0);
            result = 31 * result + (agencies != null ? agencies.hashCode() : 0);
            result = 31 * result + (agenciesString != null ? agenciesString.hashCode() : 0);
            result = 31 * result + (walkingBeginningEnd?1:0);
            result = 31 * result + (hashSeed);
            return result;
        }

        public CrwsTimetableObjectInfo getVia() {
            return via;
        }

        /**
         * True when any option differs from the createDefault values, with two exceptions. via
         * counts only when its item name is non-empty. walkingBeginningEnd is counted as default
         * only when true. Example: maxChanges 3, or minInterchangeTime 0, makes it true, while -1
         * does not.
         */
        public boolean isNonDefault() {
            return (this.getVia() != null && !TextUtils.isEmpty(this.getVia().getItem().getName())) || this.isDirectJourneysOnly() || this.getMaxChanges() != 4 || this.getFlags() != 0 || this.getMinInterchangeTime() >= 0 || !this.getVehicles().isEmpty() || !this.getAgencies().getNames().isEmpty() || !this.getAgenciesString().isEmpty() || !this.isWalkingBeginningEnd();
        }

        public boolean isDirectJourneysOnly() {
            return directJourneysOnly;
        }

        public int getMaxChanges() {
            return maxChanges;
        }

        public int getFlags() {
            return flags;
        }

        public int getMinInterchangeTime() {
            return minInterchangeTime;
        }

        public ImmutableList<Vehicle> getVehicles() {
            return vehicles;
        }

        public Agencies getAgencies() {
            return agencies;
        }

        public String getAgenciesString() {
            return agenciesString;
        }

        public boolean isWalkingBeginningEnd() { return walkingBeginningEnd; }

        /**
         * Changes equals and hashCode of this instance and of every FjParam that holds it.
         */
        public void setWalkingBeginningEnd(boolean walkingBeginningEnd) { this.walkingBeginningEnd = walkingBeginningEnd; }

        public static boolean isDirectJourneysOnly(FjExtParam extParam) {
            return extParam.directJourneysOnly;
        }

        public static int getMaxChanges(FjExtParam extParam) {
            return extParam.maxChanges;
        }

        public static int getFlags2(FjExtParam extParam) { return extParam.flags; }

        /**
         * Mutates in place. matches uses it to copy bit 16 from the other side before comparing
         * flags.
         */
        public static void setFlags(FjExtParam extParam, int flags) {
            extParam.flags = flags;
        }

        public static int getMinInterchangeTime(FjExtParam extParam) {
            return extParam.minInterchangeTime;
        }

        public static ImmutableList<Vehicle> getVehicles(FjExtParam extParam) {
            return extParam.vehicles;
        }

        public static CrwsTimetableObjectInfo getVia(FjExtParam extParam) {
            return extParam.via;
        }

        public static String getAgenciesString(FjExtParam extParam) {
            return extParam.agenciesString;
        }

        private static final int EXT_FORMAT_VERSION = 654123456;

        public final int extFormatVersion = EXT_FORMAT_VERSION;
    }

    /**
     * One saved search with its cached result. from, to, timeStamp and result can be replaced
     * through the static setters. The other data fields are final, and the public alias fields are
     * copies that names() keeps aligned.
     */
    public static class FjParam extends ApiParcelable implements ParamsDbItem {
        @Override
        public int getTtType() {
            return ttType;
        }

        @Override
        public int getGuid() {
            return guid;
        }

        public final String combId;
        public final int ttType;
        /**
         * Replaced in place by setFrom. setFrom does not call names() because none of the alias
         * fields mirror from or to.
         */
        public CrwsTimetableObjectInfo from;
        public CrwsTimetableObjectInfo to;
        public final FjExtParam extParam;
        /**
         * Sort key for compareTo, with newer first. It also takes part in equals and hashCode.
         */
        public long timeStamp;
        /**
         * Read from class versions up to 5, and produced by copy(), as -1.
         */
        public final int guid;

        public final time.DateTime searchTime;
        public final boolean arrival;
        public CrwsSearchConnectionsResult result;
        /**
         * The value is {0,0} for JSON input and for class versions up to 2. copyWithoutResults and
         * withoutDepartures set it to null.
         */
        public final int[] indexes;

        /**
         * Stamps the current time, unlike the constructor below. searchTime is stored with its
         * seconds removed by TimeFormat.truncateSeconds. names() must stay last so the alias
         * fields copy the final values rather than defaults.
         */
        public FjParam(String combId, int ttType, CrwsTimetableObjectInfo from, CrwsTimetableObjectInfo to, FjExtParam extParam, time.DateTime searchTime, boolean arrival, CrwsSearchConnectionsResult result, int[] indexes, int guid) {
            this.combId = combId;
            this.ttType = ttType;
            this.from = from;
            this.to = to;
            this.extParam = extParam;
            this.timeStamp = System.currentTimeMillis();
            this.searchTime = TimeFormat.truncateSeconds(searchTime);
            this.arrival = arrival;
            this.result = result;
            this.indexes = indexes;
            this.guid = guid;
            names();
        }

        /**
         * Keeps the given timeStamp. withGuid, withIndexes, cloneWtCombId, withResult and
         * withSearchResult all use this constructor, so copies keep the original time.
         */
        public FjParam(String combId, int ttType, CrwsTimetableObjectInfo from, CrwsTimetableObjectInfo to, FjExtParam extParam, long timeStamp, time.DateTime searchTime, boolean arrival, CrwsSearchConnectionsResult result, int[] indexes, int guid) {
            this.combId = combId;
            this.ttType = ttType;
            this.from = from;
            this.to = to;
            this.extParam = extParam;
            this.timeStamp = timeStamp;
            this.searchTime = TimeFormat.truncateSeconds(searchTime);
            this.arrival = arrival;
            this.result = result;
            this.indexes = indexes;
            this.guid = guid;
            names();
        }

        /**
         * timeStamp is always the current time, even though createJSON writes one. Cached results
         * are not restored: result is null and indexes is {0,0}.
         */
        public FjParam(JSONObject json) throws JSONException {
            combId = JsonUtils.optStringOrEmpty(json, "combId");
            ttType = json.optInt("ttType");
            from = new CrwsTimetableObjectInfo(JsonUtils.optJsonObject(json, "from"));
            to = new CrwsTimetableObjectInfo(JsonUtils.optJsonObject(json, "to"));
            extParam = new FjExtParam(JsonUtils.optJsonObject(json, "extParam"));
            timeStamp = System.currentTimeMillis();
            // getString throws JSONException when "searchTime" is absent. Every other key here is
            // read in a lenient form.
            searchTime = CrwsUtils.parseDateTimeLenient(json.getString("searchTime"));
            arrival = json.optBoolean("isArrival");
            result = null;
            indexes = new int[]{0,0};
            guid = json.optInt("guid");
            names();
        }

        /**
         * result and indexes are not serialized. "connectionResults" and "scrollPosition" are
         * written as empty strings, and the JSON constructor reads neither.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("combId", combId);
            json.put("ttType", ttType);
            json.put("from", from.createJSON());
            json.put("to", to.createJSON());
            json.put("extParam", extParam.createJSON());
            json.put("timeStamp", timeStamp);
            json.put("searchTime", CrwsUtils.formatDateTime(searchTime));
            json.put("isArrival", arrival);
            json.put("connectionResults", "");
            json.put("scrollPosition", "");
            json.put("guid", guid);
            return json;
        }

        @Override
        public FjParam withGuid(int guid) {
            // The copy shares the same from, to, extParam, result and indexes objects. Changing
            // extParam.flags through either one affects both.
            return new FjParam(combId, ttType, from, to, extParam, timeStamp, searchTime, arrival, result, indexes, guid);
        }

        public FjParam withIndexes(final int[] indexes) {
            return new FjParam(combId, ttType, from, to, extParam, timeStamp, searchTime, arrival, result, indexes, guid);
        }

        @Override
        public FjParam cloneWtCombId(String combId) {
            return new FjParam(combId, ttType, from, to, extParam, timeStamp, searchTime, arrival, result, indexes, guid);
        }

        public FjParam withResult(CrwsSearchConnectionsResult result) {
            return new FjParam(combId, ttType, from, to, extParam, timeStamp, searchTime, arrival, result, indexes, guid);
        }

        /**
         * via is listed only when its name is non-empty. trTypes gets the ids of enabled vehicles.
         * Agency names are joined with commas, and include or exclude defaults to true when there
         * are none. Flag bits map as 32 for noReservation, 1 for both lowDeckConn and wheelChair,
         * 2 for lowDeckConnTr, 8 for children and 4 for bicycle. Example: flags 9 sets
         * lowDeckConn, wheelChair and children. The walking switch becomes 20 or -1.
         */
        @Override
        public EswsPrefsSearchItemInfo toPrefsSearchItem(Context context) {
            ImmutableList.a_2<EswsPrefsObjectItemInfo> barriers = new ImmutableList.a_2<>();
            if (getExtParam().getVia() != null && !getExtParam().getVia().getItem().getName().isEmpty()) {
                barriers.a(getExtParam().getVia().convertToPrefsObjectItemInfo(context));
            }

            ImmutableList.a_2<Integer> trTypes = ImmutableList.m();
            for (Vehicle vehicle : getExtParam().getVehicles()) {
                if (vehicle.isEnabled()) {
                    trTypes.a(vehicle.getId());
                }
            }

            StringBuilder ownerMaskNames = new StringBuilder();
            boolean ownerMaskExcludeInclude = true;
            if (getExtParam().getAgencies() != null && !getExtParam().getAgencies().getNames().isEmpty()) {
                ownerMaskExcludeInclude = getExtParam().getAgencies().isChecked();
                boolean firstName = true;
                for (String n : getExtParam().getAgencies().getNames()) {
                    // The firstName check puts a comma between names but not before the first one,
                    // so [A, B] becomes "A,B".
                    if (!firstName)
                        ownerMaskNames.append(",").append(n);
                    else
                        ownerMaskNames.append(n);
                    firstName = false;
                }
            }

            EswsPrefsItemConnInfo conn = new EswsPrefsItemConnInfo(new EswsPrefsUserInputConnInfo(this.getFrom3().convertToPrefsObjectItemInfo(context), this.getTo2().convertToPrefsObjectItemInfo(context), this.getSearchTime(), this.isArrival(),
                    getExtParam().isDirectJourneysOnly(), new EswsPrefsAdvancedFormConnInfo(barriers.k(), getExtParam().getMaxChanges(), getExtParam().getMinInterchangeTime(),
                    (getExtParam().getFlags() & 0b100000) != 0, (getExtParam().getFlags() & 0b1) != 0, (getExtParam().getFlags() & 0b10) != 0,
                    (getExtParam().getFlags() & 0b1) != 0, (getExtParam().getFlags() & 0b1000) != 0, (getExtParam().getFlags() & 0b100) != 0,
                    ownerMaskNames.toString(), ownerMaskExcludeInclude, trTypes.k(), getExtParam().isWalkingBeginningEnd() ? 20 : -1)));

            // The item's own timestamp becomes the DateTime. The id is always -1 here.
            return new EswsPrefsSearchItemInfo(-1, getCombId(), 1, new time.DateTime(getTimeStamp()), conn, null);
        }

        /**
         * The write order must match the reader for the newest class version. searchTime through
         * indexes exist only from class version 3 on, and guid only from class version 6 on.
         */
        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(combId);
            writer.write(ttType);
            writer.write(from, flags);
            writer.write(to, flags);
            writer.write(extParam, flags);
            writer.write(timeStamp);
            // v>2
            writer.writeOpt(searchTime);
            writer.write(arrival);
            // result and indexes may be null, so the optional writers are used. The reader pairs
            // them with readOptObject and readOptIntArray.
            writer.writeOpt(result, flags);
            writer.writeOpt(indexes);
            // v>5
            writer.write(guid);
        }

        /**
         * Reads the layout of the class version in use. Example: data version 8 gives FjParam
         * version 3, so from and to are read as strings, the options are read as an FjExtParam
         * object, the search-time block is read, and guid becomes -1. Data versions 10 to 19 give
         * version 5, so from and to are read as objects and guid is still -1.
         */
        public FjParam(ParcelReader reader) {
            combId = reader.readString();
            ttType = reader.readInt();
            if (reader.getClassVersion(FjParam.class.getName()) <= 4) {
                String fromStr = reader.readString();
                String toStr = reader.readString();
                this.from = new CrwsTimetableObjectInfo(fromStr);
                this.to = new CrwsTimetableObjectInfo(toStr);
            } else {
                this.from = reader.readObject(CrwsTimetableObjectInfo.CREATOR);
                this.to = reader.readObject(CrwsTimetableObjectInfo.CREATOR);
            }
            // Class version 1 stores via, maxChanges, flags and an interchange time inline. Those
            // values must be consumed in stored order before the timestamp, even though the
            // interchange time is replaced by -1.
            if (reader.getClassVersion(FjParam.class.getName()) <= 1) {
                String viaName = reader.readString();
                int maxChanges = reader.readInt();
                int flags = reader.readInt();
                // minimal interchange time, not used
                reader.readInt();
                timeStamp = reader.readLong();

                TextUtils.isEmpty(viaName);

                // Settings missing from this layout take fixed values: not direct-only, no
                // vehicles or agencies, and walking on. This differs from createDefault, whose
                // walking value comes from the common database.
                this.extParam = new FjExtParam(new CrwsTimetableObjectInfo(viaName), false, maxChanges, flags, -1, ImmutableList.<Vehicle>s(), new Agencies(false, ImmutableList.<String>s()), "", true);
            } else {
                this.extParam = reader.readObject(FjExtParam.CREATOR);
                timeStamp = reader.readLong();
            }

            // Versions up to 2 have nothing after the timestamp except possibly guid, so
            // searchTime stays null and indexes gets the same {0,0} default the JSON constructor
            // uses.
            if (reader.getClassVersion(FjParam.class.getName()) <= 2) {
                this.searchTime = null;
                arrival = false;
                result = null;
                indexes = new int[]{0,0};
            } else {
                this.searchTime = reader.readOptDateTime();
                arrival = reader.readBoolean();
                result = reader.readOptObject(CrwsSearchConnectionsResult.CREATOR);
                indexes = reader.readOptIntArray();
            }

            // v>5
            if (reader.getClassVersion(FjParam.class.getName()) <= 5)
                this.guid = -1;
            else
                this.guid = reader.readInt();
            // Runs after every branch so the alias fields reflect whichever layout was read.
            names();
        }

        public static final ApiParcelCreator <FjParam> CREATOR = new ApiParcelCreator<FjParam>() {

            @Override
            public FjParam a(ParcelReader reader) {
                return new FjParam(reader);
            }

            @Override
            public FjParam[] newArray(int size) {
                return new FjParam[size];
            }
        };

        @Override
        public String getCombId() {
            return combId;
        }

        @Override
        public long getTimeStamp() {
            return timeStamp;
        }

        /**
         * The reverse of toPrefsSearchItem. Form booleans are folded into flag bits, owner-mask
         * names are split into Agencies and into agenciesString, vehicles are filtered against
         * trTypes, and via is the first entry of the vias or an empty one. The result is null,
         * indexes is {0,0} and guid is the item id. Round trip: wheelchair alone sets bit 1, which
         * converts back with both lowDeckConn and wheelChair set.
         */
        public static FjParam fromSearchItem(EswsPrefsSearchItemInfo searchItem, AppComponent _appComponent, List<Vehicle> enabledVehicleList) {
            int flags = 0;
            if (searchItem.getConn().getUserInput().getAdvancedForm().isNoReservation()) // 0b100000
                flags = flags | 32;
            if (searchItem.getConn().getUserInput().getAdvancedForm().isLowDeckConn() || searchItem.getConn().getUserInput().getAdvancedForm().isWheelChair()) // 0b1
                flags = flags | 1;
            if (searchItem.getConn().getUserInput().getAdvancedForm().isLowDeckConnTr()) // 0b10
                flags = flags | 2;
            if (searchItem.getConn().getUserInput().getAdvancedForm().isBicycle()) // 0b100
                flags = flags | 4;
            if (searchItem.getConn().getUserInput().getAdvancedForm().isChildren()) // 0b1000
                flags = flags | 8;

            ImmutableList.a_2<String> namesForwarders = ImmutableList.m();
            // Splitting an empty string with "," in Java gives one empty element. Without this
            // guard, an empty owner mask would produce a list holding a single "" name.
            String[] strings = new String[0];
            if (!searchItem.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().isEmpty())
                strings = searchItem.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().split(",");
            namesForwarders.addAll(Arrays.asList(strings));

            // Example: "A,B" with exclude set gives "-A;B", while include gives "A;B". An empty
            // mask with exclude gives just "-".
            String ownerMaskNames = searchItem.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().replaceAll(",", ";");
            if (!searchItem.getConn().getUserInput().getAdvancedForm().isOwnerMaskExcludeInclude()) {
                ownerMaskNames = "-" + ownerMaskNames;
            }

            List<Vehicle> enabledVehicleListFinal = new ArrayList<>();
            // An empty trTypes leaves the vehicle list empty rather than disabling every vehicle.
            // Otherwise every vehicle in enabledVehicleList is kept, in order, enabled only when
            // its id is listed.
            if (!searchItem.getConn().getUserInput().getAdvancedForm().getTrTypes().isEmpty()) {
                for (Vehicle vehicle : enabledVehicleList) {
                    if (searchItem.getConn().getUserInput().getAdvancedForm().getTrTypes().contains(vehicle.getId()))
                        enabledVehicleListFinal.add(vehicle);
                    else
                        enabledVehicleListFinal.add(vehicle.withEnabled(false));
                }
            }
            // Uses the constructor that keeps the given time, so the result carries the search
            // item's timestamp rather than the current time.
            FjParam param = new FjParam(searchItem.getCombId(), _appComponent.getCppEngine().getTimetables().getTtInfo(searchItem.getCombId()).getType(),
                    CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(searchItem.getConn().getUserInput().getFrom()),
                    CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(searchItem.getConn().getUserInput().getTo()),
                    new FjExtParam(!searchItem.getConn().getUserInput().getAdvancedForm().getVias().isEmpty() ? CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo((EswsPrefsObjectItemInfo) searchItem.getConn().getUserInput().getAdvancedForm().getVias().get(0)) : new CrwsTimetableObjectInfo(""), searchItem.getConn().getUserInput().isOnlyDirect(),
                            searchItem.getConn().getUserInput().getAdvancedForm().getMaxChange(), flags, searchItem.getConn().getUserInput().getAdvancedForm().getMinTime(), ImmutableList.o(enabledVehicleListFinal), new Agencies(searchItem.getConn().getUserInput().getAdvancedForm().isOwnerMaskExcludeInclude(), namesForwarders.k()), ownerMaskNames, searchItem.getConn().getUserInput().getAdvancedForm().isWalkingBeginningEndOn()),
                    searchItem.getTimestamp().getMillis(), searchItem.getConn().getUserInput().getSearchDate(), searchItem.getConn().getUserInput().isArr(), null, new int[]{0,0}, searchItem.getId());

            return param;
        }

        @Override
        public time.DateTime getSearchTime() {
            return searchTime;
        }

        @Override
        public boolean isArrival() {
            return arrival;
        }

        public FjExtParam getExtParam() {
            return extParam;
        }

        public CrwsSearchConnectionsResult getResult() {
            return result;
        }

        public int[] getIndexes() {
            return indexes;
        }

        /**
         * Covers the same fields as equals, timeStamp, result, indexes and guid included. Two
         * searches that differ only in when they ran are unequal, so the looser comparisons such
         * as matches are used to find the same search.
         */
        @Override
        public int hashCode() {
            int result2 = combId != null ? combId.hashCode() : 0;
            result2 = 31 * result2 + ttType;
            result2 = 31 * result2 + (from != null ? from.hashCode() : 0);
            result2 = 31 * result2 + (to != null ? to.hashCode() : 0);
            result2 = 31 * result2 + (extParam != null ? extParam.hashCode() : 0);
            result2 = 31 * result2 + (int) (timeStamp ^ (timeStamp >>> 32));
            result2 = 31 * result2 + (searchTime != null ? searchTime.hashCode() : 0);
            result2 = 31 * result2 + (arrival?1:0);
            result2 = 31 * result2 + (result != null ? result.hashCode() : 0);
            result2 = 31 * result2 + Arrays.hashCode(indexes);
            result2 = 31 * result2 + guid;
            return result2;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            } else if(obj != null && this.getClass() == obj.getClass()) {
                FjParam param = (FjParam)obj;
                if(this.ttType != param.ttType) {
                    return false;
                } else if(this.timeStamp != param.timeStamp) {
                    return false;
                } else if (this.arrival != param.arrival) {
                    return false;
                } else {
                    String c1 = this.combId;
                    String c2 = param.combId;
                    if(c1 != null?!c1.equals(c2):c2 != null) {
                        return false;
                    } else {
                        CrwsTimetableObjectInfo f1 = this.from;
                        CrwsTimetableObjectInfo f2 = param.from;
                        if(f1 != null?!f1.equals(f2):f2 != null) {
                            return false;
                        } else {
                            CrwsTimetableObjectInfo to1 = this.to;
                            CrwsTimetableObjectInfo to2 = param.to;
                            if(to1 != null?!to1.equals(to2):to2 != null) {
                                return false;
                            } else {
                                FjExtParam e1 = this.extParam;
                                FjExtParam e2 = param.extParam;
                                if(e1 != null?!e1.equals(e2):e2 != null) {
                                    return false;
                                } else {
                                    if (this.searchTime != null? !this.searchTime.equals(param.searchTime) : param.searchTime != null) {
                                        return false;
                                    } else {
                                        CrwsSearchConnectionsResult r1 = this.result;
                                        CrwsSearchConnectionsResult r2 = param.result;
                                        if (r1 != null ? !r1.equals(r2) : r2 != null) {
                                            return false;
                                        } else if (this.guid != param.guid)
                                            return false;
                                        else {
                                            return Arrays.equals(this.indexes, param.indexes);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                return false;
            }
        }

        public static void setFrom(FjParam param, CrwsTimetableObjectInfo from) {
            param.from = from;
        }

        public static void setTo(FjParam param, CrwsTimetableObjectInfo to) {
            param.to = to;
        }

        /**
         * names() is called because resultTime mirrors timeStamp. Any new setter for a mirrored
         * field needs the same call.
         */
        public static void setTimeStamp(FjParam param, long timeStamp) {
            param.timeStamp = timeStamp;
            param.names();
        }

        /**
         * Refreshes searchResult and connectionResults, which both mirror result.
         */
        public static void setResult(FjParam param, CrwsSearchConnectionsResult result) {
            param.result = result;
            param.names();
        }

        /** The fields under the names the search screens read: set from the ones above. */
        public time.DateTime dateTime;
        public boolean isArrival;
        public int optIndex;
        public long resultTime;
        public CrwsSearchConnectionsResult searchResult, connectionResults;

        /**
         * Copies values and references once. Assigning timeStamp, result or another mirrored field
         * directly, without calling this, leaves the alias fields stale. optIndex takes the guid.
         */
        private void names() {
            dateTime = searchTime;
            isArrival = arrival;
            optIndex = guid;
            resultTime = timeStamp;
            searchResult = connectionResults = result;
        }

        public time.DateTime getDateTime() {
            return searchTime;
        }

        public CrwsTimetableObjectInfo getFrom() {
            return from;
        }

        public CrwsTimetableObjectInfo getTo() {
            return to;
        }

        public boolean isArr() {
            return arrival;
        }

        /**
         * Newest first. Example: timestamps 2000 and 1000 give -1, so 2000 sorts first. Equal
         * timestamps give 0 even when equals is false.
         */
        @Override
        public int compareTo(ParamsDbItem another) {
            if (this.timeStamp != another.getTimeStamp())
                return this.timeStamp > another.getTimeStamp() ? -1 : 1;
            else
                return 0;
        }

        /**
         * Lines are joined with newlines: origin, then via only when its name is non-empty, then
         * destination. Names carrying hashLocPrefix show the "my location" string, and the other
         * names lose their region part.
         */
        @Override
        public CharSequence getDisplayName(Context context) {
            StringBuilder line = new StringBuilder();
            if (this.from.getItem().getName().startsWith(CrwsEnums.hashLocPrefix))
                line.append(context.getResources().getString(R.string.fj_param_my_location));
            else
                line.append(CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName()));

            if (!TextUtils.isEmpty(this.extParam.getVia().getItem().getName())) {
                line.append('\n');
                line.append(CrwsObjectName.getNameWithoutRegion(this.extParam.getVia().getItem().getName()));
            }

            line.append('\n');
            if (this.to.getItem().getName().startsWith(CrwsEnums.hashLocPrefix))
                line.append(context.getResources().getString(R.string.fj_param_my_location));
            else
                line.append(CrwsObjectName.getNameWithoutRegion(this.to.getItem().getName()));
            return line.toString();
        }

        /**
         * A looser test than equals. It ignores timeStamp, searchTime, arrival, result, indexes,
         * guid, the Agencies object and walkingBeginningEnd. Two from or to names that both start
         * with hashLocPrefix count as equal. agenciesString is compared with every '-' removed, so
         * "-A;B" matches "A;B".
         */
        @Override
        public boolean matches(ParamsDbItem item) {
            if(!(item instanceof FjParam)) {
                return false;
            } else {
                FjParam another = (FjParam) item;
                // When the other side has bit 16, it is also set in this entry's flags before
                // comparing, and it stays set afterward. Example: this 1 and other 17 makes this
                // 17, and the flag test then passes. If only this side has bit 16, the test still
                // fails.
                if ((FjExtParam.getFlags2(another.getExtParam())&16) != 0)
                    FjExtParam.setFlags(this.getExtParam(), FjExtParam.getFlags2(this.getExtParam())|16);

                return ObjectUtils.equalsNullSafe(this.combId, another.combId) && (ObjectUtils.equalsNullSafe(this.from.getItem().getName(), another.from.getItem().getName()) || (this.from.getItem().getName().startsWith(CrwsEnums.hashLocPrefix) && another.from.getItem().getName().startsWith(CrwsEnums.hashLocPrefix))) && (ObjectUtils.equalsNullSafe(this.to.getItem().getName(), another.to.getItem().getName()) || (this.to.getItem().getName().startsWith(CrwsEnums.hashLocPrefix) && another.to.getItem().getName().startsWith(CrwsEnums.hashLocPrefix))) && ObjectUtils.equalsNullSafe(FjExtParam.getVia(this.extParam).getItem().getName(), FjExtParam.getVia(another.extParam).getItem().getName()) &&
                        ObjectUtils.equalsNullSafe(FjExtParam.isDirectJourneysOnly(this.extParam), FjExtParam.isDirectJourneysOnly(another.extParam)) && ObjectUtils.equalsNullSafe(FjExtParam.getMaxChanges(this.extParam), FjExtParam.getMaxChanges(another.extParam)) && ObjectUtils.equalsNullSafe(FjExtParam.getFlags2(this.extParam), FjExtParam.getFlags2(another.extParam)) && ObjectUtils.equalsNullSafe(FjExtParam.getMinInterchangeTime(this.extParam), FjExtParam.getMinInterchangeTime(another.extParam)) &&
                        ObjectUtils.equalsNullSafe(FjExtParam.getAgenciesString(this.extParam).replaceAll("-", ""), FjExtParam.getAgenciesString(another.extParam).replaceAll("-", ""))&&
                        FjExtParam.getVehicles(this.extParam).equals(FjExtParam.getVehicles(another.extParam));
            }
        }

        /**
         * Compares combId, from and to with every location-prefixed name reduced to the prefix,
         * arrival, searchTime and the via name. The other ext options are ignored.
         */
        @Override
        public boolean matchesCombIdAndName(ParamsDbItem item) {
            if(!(item instanceof FjParam)) {
                return false;
            } else {
                FjParam another = (FjParam)item;
                return ObjectUtils.equalsNullSafe(this.combId, another.combId)
                        && ObjectUtils.equalsNullSafe(this.from.getItem().getName().startsWith(CrwsEnums.hashLocPrefix) ? CrwsEnums.hashLocPrefix : this.from.getItem().getName(), another.from.getItem().getName().startsWith(CrwsEnums.hashLocPrefix) ? CrwsEnums.hashLocPrefix : another.from.getItem().getName())
                        && ObjectUtils.equalsNullSafe(this.to.getItem().getName().startsWith(CrwsEnums.hashLocPrefix) ? CrwsEnums.hashLocPrefix : this.to.getItem().getName(), another.to.getItem().getName().startsWith(CrwsEnums.hashLocPrefix) ? CrwsEnums.hashLocPrefix : another.to.getItem().getName())
                        && ObjectUtils.equalsNullSafe(this.arrival, another.arrival)
                        && ObjectUtils.equalsNullSafe(this.searchTime, another.searchTime)
                        && ObjectUtils.equalsNullSafe(FjExtParam.getVia(this.extParam).getItem().getName(), FjExtParam.getVia(another.extParam).getItem().getName());
            }
        }

        /**
         * Only combId and the exact from and to names are compared. Unlike matches, two different
         * location-prefixed names do not count as equal here.
         */
        public boolean matchesRoute(ParamsDbItem item) {
            if(!(item instanceof FjParam)) {
                return false;
            } else {
                FjParam another = (FjParam)item;
                return ObjectUtils.equalsNullSafe(this.combId, another.combId)
                        && ObjectUtils.equalsNullSafe(this.from.getItem().getName(), another.from.getItem().getName())
                        && ObjectUtils.equalsNullSafe(this.to.getItem().getName(), another.to.getItem().getName());
            }
        }

        @Override
        public FjParam copyWithoutResults() {
            // Goes through the constructor that stamps the current time, so the copy gets a new
            // timeStamp, and result and indexes become null.
            return new FjParam(combId, ttType, from, to, extParam, searchTime, arrival, null, null, guid);
        }

        /**
         * Two ways to match. The first needs combId equal ignoring case and both the given name
         * and the stored origin location-prefixed. The second needs combId equal exactly, the
         * region-stripped origin name equal to name, and the same list id. name must not be null
         * because startsWith is called on it.
         */
        public boolean matchesOrigin(String combId, String name, int listId) {
            return (ObjectUtils.equalsIgnoreCaseNullSafe(this.combId, combId) && name.startsWith(CrwsEnums.hashLocPrefix) && this.from.getItem().getName().startsWith(CrwsEnums.hashLocPrefix))
                    || (ObjectUtils.equalsNullSafe(this.combId, combId) && ObjectUtils.equalsNullSafe(CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName()), name) && CrwsObjectName.getListId(this.from.getItem().getName()) == listId);
        }

        public boolean matchesDestination(String combId, String name, int listId) {
            return (ObjectUtils.equalsIgnoreCaseNullSafe(this.combId, combId) && name.startsWith(CrwsEnums.hashLocPrefix) && this.to.getItem().getName().startsWith(CrwsEnums.hashLocPrefix))
                    || (ObjectUtils.equalsNullSafe(this.combId, combId) && ObjectUtils.equalsNullSafe(CrwsObjectName.getNameWithoutRegion(this.to.getItem().getName()), name) && CrwsObjectName.getListId(this.to.getItem().getName()) == listId);
        }

        /**
         * Same place test as matchesOrigin without the combId condition.
         */
        public boolean matchesOriginPlace(String name, int listId) {
            return (name.startsWith(CrwsEnums.hashLocPrefix) && this.from.getItem().getName().startsWith(CrwsEnums.hashLocPrefix))
                    || (ObjectUtils.equalsNullSafe(CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName()), name) && CrwsObjectName.getListId(this.from.getItem().getName()) == listId);
        }

        public boolean matchesDestinationPlace(String name, int listId) {
            return (name.startsWith(CrwsEnums.hashLocPrefix) && this.to.getItem().getName().startsWith(CrwsEnums.hashLocPrefix))
                    || (ObjectUtils.equalsNullSafe(CrwsObjectName.getNameWithoutRegion(this.to.getItem().getName()), name) && CrwsObjectName.getListId(this.to.getItem().getName()) == listId);
        }

        public CrwsTimetableObjectInfo getFrom3() {
            return this.from;
        }

        public CrwsTimetableObjectInfo getTo2() {
            return this.to;
        }



        /**
         * Same conversion as fromSearchItem, but the timetable lookup goes through AppState and
         * Agencies is built with the swapped-argument constructor. The first flag assignment can
         * use plain = because flags starts at 0.
         */
        public static FjParamsDb.FjParam fromSearchItemInfo(EswsPrefs.EswsPrefsSearchItemInfo info, AppState appState,
                ArrayList<FjParamsDb.Vehicle> vehicles) {
            int flags = 0;
            if (info.getConn().getUserInput().getAdvancedForm().isNoReservation()) {
                flags = 32;
            }
            if (info.getConn().getUserInput().getAdvancedForm().isLowDeckConn()
                    || info.getConn().getUserInput().getAdvancedForm().isWheelChair()) {
                flags |= 1;
            }
            if (info.getConn().getUserInput().getAdvancedForm().isLowDeckConnTr()) {
                flags |= 2;
            }
            if (info.getConn().getUserInput().getAdvancedForm().isBicycle()) {
                flags |= 4;
            }
            if (info.getConn().getUserInput().getAdvancedForm().isChildren()) {
                flags |= 8;
            }
            d agencyNames = ImmutableList.i();
            String[] names = new String[0];
            // Same guard as in fromSearchItem: splitting "" would give one empty name.
            if (!info.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().isEmpty()) {
                names = info.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().split(",");
            }
            agencyNames.e(Arrays.asList(names));
            String agenciesString = info.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().replaceAll(",", ";");
            if (!info.getConn().getUserInput().getAdvancedForm().isOwnerMaskExcludeInclude()) {
                agenciesString = StringUtils.concat("-", agenciesString);
            }
            ArrayList<FjParamsDb.Vehicle> selectedVehicles = new ArrayList<>();
            // Here too, an empty trTypes leaves no vehicles, and a non-empty one keeps every
            // vehicle, disabled unless its id is listed.
            if (!info.getConn().getUserInput().getAdvancedForm().getTrTypes().isEmpty()) {
                for (FjParamsDb.Vehicle vehicle : vehicles) {
                    if (info.getConn().getUserInput().getAdvancedForm().getTrTypes().contains(vehicle.id)) {
                        selectedVehicles.add(vehicle);
                    } else {
                        selectedVehicles.add(new FjParamsDb.Vehicle(vehicle.id, vehicle.name, false, vehicle.type));
                    }
                }
            }
            String combId = info.getCombId();
            int type = appState.getCppEngine().getTimetables().getTtInfo(info.getCombId()).getType();
            CrwsPlaces.CrwsTimetableObjectInfo from = CrwsPlaces.CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(
                    info.getConn().getUserInput().getFrom());
            CrwsPlaces.CrwsTimetableObjectInfo to = CrwsPlaces.CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(
                    info.getConn().getUserInput().getTo());
            CrwsPlaces.CrwsTimetableObjectInfo via;
            if (info.getConn().getUserInput().getAdvancedForm().getVias().isEmpty()) {
                via = new CrwsPlaces.CrwsTimetableObjectInfo("");
            } else {
                via = CrwsPlaces.CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(
                        (EswsPrefs.EswsPrefsObjectItemInfo) info.getConn().getUserInput().getAdvancedForm().getVias().get(0));
            }
            FjParamsDb.FjExtParam extParam = new FjParamsDb.FjExtParam(via, info.getConn().getUserInput().isOnlyDirect(),
                    info.getConn().getUserInput().getAdvancedForm().getMaxChange(), flags,
                    info.getConn().getUserInput().getAdvancedForm().getMinTime(), ImmutableList.k(selectedVehicles),
                    new FjParamsDb.Agencies(agencyNames.f(),
                            info.getConn().getUserInput().getAdvancedForm().isOwnerMaskExcludeInclude()),
                    agenciesString, info.getConn().getUserInput().getAdvancedForm().isWalkingBeginningEndOn());
            long timeStamp = info.getTimestamp().getMillis();
            DateTime searchDate = info.getConn().getUserInput().getSearchDate();
            boolean isArr = info.getConn().getUserInput().isArr();
            int[] indexes = {0, 0};
            int id = info.getId();
            return new FjParamsDb.FjParam(combId, type, from, to, extParam, timeStamp, searchDate, isArr, null,
                    indexes, id);
        }

        /**
         * Same criteria as matchesCombIdAndName, written with the literal "#loc:" prefix and the
         * JourneyComparator and DataHelpers helpers: combId, normalized from and to names,
         * arrival, searchTime and the via name.
         */
        @Override
        public final boolean isSameItem(ParamsDbItem item) {
            if (!(item instanceof FjParamsDb.FjParam)) {
                return false;
            }
            FjParamsDb.FjParam other = (FjParamsDb.FjParam) item;
            return JourneyComparator.areEqualStrings(this.combId, other.combId)
                    && (JourneyComparator.areEqualStrings(DataHelpers.nameStartsWith(this.from, "#loc:") ? "#loc:" : this.from.getItem().getName(),
                            DataHelpers.nameStartsWith(other.from, "#loc:") ? "#loc:" : other.from.getItem().getName())
                    && JourneyComparator.areEqualStrings(DataHelpers.nameStartsWith(this.to, "#loc:") ? "#loc:" : this.to.getItem().getName(),
                            !DataHelpers.nameStartsWith(other.to, "#loc:") ? other.to.getItem().getName() : "#loc:")
                    && Boolean.valueOf(this.arrival).equals(other.arrival)
                    && JourneyComparator.areEqual(this.searchTime, other.searchTime)
                    && JourneyComparator.areEqualStrings(this.extParam.via.getItem().getName(),
                            other.extParam.via.getItem().getName()));
        }

        /**
         * Same copy as withResult: the timestamp is kept and the other references are shared.
         */
        public final FjParamsDb.FjParam withSearchResult(CrwsConnections.CrwsSearchConnectionsResult result) {
            return new FjParamsDb.FjParam(this.combId, this.ttType, this.from, this.to, this.extParam, this.timeStamp,
                    this.searchTime, this.arrival, result, this.indexes, this.guid);
        }

        @Override
        public final Object copy() {
            // Keeps every field and the timestamp, with guid set to -1.
            return withGuid(-1);
        }

        /**
         * Like matchesOrigin with the parameters ordered as list id, combId and name, testing the
         * literal "#loc:" prefix. It is true when both sides are location-prefixed under the same
         * combId, or when the region-stripped name and the list id both match.
         */
        public final boolean matchesFrom(int id, String combId, String name) {
            if (JourneyComparator.areEqualStrings(this.combId, combId) && name.startsWith("#loc:")
                    && DataHelpers.nameStartsWith(this.from, "#loc:")) {
                return true;
            }
            if (JourneyComparator.areEqual(this.combId, combId)
                    && JourneyComparator.areEqual(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName()), name)
                    && CrwsPlaces.CrwsObjectName.getListId(this.from.getItem().getName()) == id) {
                return true;
            }
            return false;
        }

        /**
         * Same condition as matchesRoute: combId and the exact from and to names.
         */
        public final boolean isSameRoute(ParamsDbItem item) {
            if (!(item instanceof FjParamsDb.FjParam)
                    || !JourneyComparator.areEqual(this.combId, ((FjParamsDb.FjParam) item).combId)
                    || !JourneyComparator.areEqual(this.from.getItem().getName(),
                            ((FjParamsDb.FjParam) item).from.getItem().getName())
                    || !JourneyComparator.areEqual(this.to.getItem().getName(),
                            ((FjParamsDb.FjParam) item).to.getItem().getName())) {
                return false;
            }
            return true;
        }

        /**
         * Like toPrefsSearchItem, except that the walking distance comes from remote config. At
         * most one via is listed, the first of four array slots. Enabled vehicle ids form trTypes,
         * and agency names are joined with commas, with include or exclude defaulting to true. The
         * flag bits map the same way as in toPrefsSearchItem.
         */
        @Override
        public final EswsPrefs.EswsPrefsSearchItemInfo toSearchItemInfo(Context context) {
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] vias = new Object[4];
            FjParamsDb.FjExtParam ext = this.extParam;
            CrwsPlaces.CrwsTimetableObjectInfo via = ext.via;
            int viaCount;
            if (via != null && !via.getItem().getName().isEmpty()) {
                EswsPrefs.EswsPrefsObjectItemInfo viaInfo = ext.via.convertToPrefsObjectItemInfo(context);
                vias[0] = viaInfo;
                viaCount = 1;
            } else {
                viaCount = 0;
            }
            d trTypes = ImmutableList.i();
            t5.e vehicleIterator = ext.vehicles.listIterator(0);
            while (vehicleIterator.hasNext()) {
                FjParamsDb.Vehicle vehicle = (FjParamsDb.Vehicle) vehicleIterator.next();
                if (vehicle.enabled) {
                    trTypes.a(vehicle.id);
                }
            }
            StringBuilder ownerMaskNames = new StringBuilder();
            FjParamsDb.Agencies agencies = ext.agencies;
            ImmutableList names;
            boolean ownerMaskExcludeInclude;
            // names is assigned inside the condition, so it is only read within this branch, after
            // the null check on agencies.
            if (agencies != null && !(names = agencies.names).isEmpty()) {
                ownerMaskExcludeInclude = agencies.checked;
                t5.e nameIterator = names.listIterator(0);
                boolean firstName = true;
                while (nameIterator.hasNext()) {
                    String name = (String) nameIterator.next();
                    if (!firstName) {
                        ownerMaskNames.append(",");
                        ownerMaskNames.append(name);
                    } else {
                        ownerMaskNames.append(name);
                    }
                    firstName = false;
                }
            } else {
                ownerMaskExcludeInclude = true;
            }
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            int initState = MainActivity.initState;
            long maxArcLength = remoteConfig.getLong("maxArcLengthFrom");
            // Example: walking on with config 500 gives 500. A config of 0, or walking off, gives
            // -1. A remote value beyond the int range is truncated by the narrowing cast.
            int maxArcLengthFrom = ext.walkingBeginningEnd && maxArcLength > 0L ? (int) maxArcLength : -1;
            EswsPrefs.EswsPrefsObjectItemInfo fromInfo = this.from.convertToPrefsObjectItemInfo(context);
            EswsPrefs.EswsPrefsObjectItemInfo toInfo = this.to.convertToPrefsObjectItemInfo(context);
            boolean onlyDirect = ext.directJourneysOnly;
            ImmutableList viaList = ImmutableList.h(viaCount, vias);
            int maxChange = ext.maxChanges;
            int minTime = ext.minInterchangeTime;
            int flags = ext.flags;
            boolean noReservation = (flags & 0x20) != 0;
            boolean lowDeckConn = (flags & 1) != 0;
            boolean lowDeckConnTr = (flags & 2) != 0;
            // wheelChair reads bit 1, the same bit as lowDeckConn, because fromSearchItem folds
            // both form options into that one bit.
            boolean wheelChair = (flags & 1) != 0;
            boolean children = (flags & 8) != 0;
            boolean bicycle = (flags & 4) != 0;
            ImmutableList trTypeList = trTypes.f();
            EswsPrefs.EswsPrefsAdvancedFormConnInfo advancedForm = new EswsPrefs.EswsPrefsAdvancedFormConnInfo(viaList,
                    maxChange, minTime, noReservation, lowDeckConn, lowDeckConnTr, wheelChair, children, bicycle,
                    ownerMaskNames.toString(), ownerMaskExcludeInclude, trTypeList, maxArcLengthFrom);
            EswsPrefs.EswsPrefsUserInputConnInfo userInput = new EswsPrefs.EswsPrefsUserInputConnInfo(fromInfo, toInfo,
                    this.searchTime, this.arrival, onlyDirect, advancedForm);
            EswsPrefs.EswsPrefsItemConnInfo conn = new EswsPrefs.EswsPrefsItemConnInfo(userInput);
            // The id is always -1, and the DateTime is built from this search's timestamp.
            return new EswsPrefs.EswsPrefsSearchItemInfo(-1, this.combId, 1, new DateTime(this.timeStamp), conn, null);
        }

        /**
         * The destination counterpart of matchesFrom. It is true for two location-prefixed names
         * under the same combId, or for an equal region-stripped name with the same list id.
         */
        public final boolean matchesTo(int id, String combId, String name) {
            if (JourneyComparator.areEqualStrings(this.combId, combId) && name.startsWith("#loc:")
                    && DataHelpers.nameStartsWith(this.to, "#loc:")) {
                return true;
            }
            if (JourneyComparator.areEqual(this.combId, combId)
                    && JourneyComparator.areEqual(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(this.to.getItem().getName()), name)
                    && CrwsPlaces.CrwsObjectName.getListId(this.to.getItem().getName()) == id) {
                return true;
            }
            return false;
        }

        /**
         * Goes through the constructor that stamps the current time, so unlike the other copy helpers
         * the result gets a fresh timeStamp. result and indexes become null.
         */
        @Override
        public final ParamsDbItem withoutDepartures() {
            return new FjParamsDb.FjParam(this.combId, this.ttType, this.from, this.to, this.extParam, this.searchTime,
                    this.arrival, null, null, this.guid);
        }
    }
}
