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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r5.o_2;

/**
 * Advanced connection search settings. Transport types are held as app codes in memory and mapped
 * back to prefs codes only when JSON is written.
 */
@Keep
public class EswsPrefs$EswsPrefsAdvancedFormConnInfo extends ApiBase$ApiParcelable
{
    /**
     * Fallback for a missing "maxChange" key; createJSON leaves the key out when the value equals
     * this default.
     */
    public static final int DEF_MAX_CHANGES = 4;

    private final o_2 vias;
    private final int maxChange;
    private final int minTime;
    private final boolean noReservation;
    private final boolean lowDeckConn;
    private final boolean lowDeckConnTr;
    private final boolean wheelChair;
    private final boolean children;
    private final boolean bicycle;
    private final String ownerMaskNames;
    private final boolean ownerMaskExcludeInclude;
    private final o_2 trTypes;   // seznam typů spojů (Integer)
    private final int maxArcLengthFrom;

    public EswsPrefs$EswsPrefsAdvancedFormConnInfo(@NonNull JSONObject json, @Nullable Context context) throws JSONException
    {
        o_2.a_2 viasBuilder = new o_2.a_2();
        JSONArray viasJson = JsonUtils.optJsonArray(json, "vias");
        for (int i = 0; i < viasJson.length(); i++) {
            viasBuilder.a(new EswsPrefs$EswsPrefsObjectItemInfo(viasJson.getJSONObject(i), context));
        }
        this.vias = viasBuilder.k();

        // minTime and maxArcLengthFrom use -1 for "not set", and createJSON writes them back only
        // when they are set.
        this.maxChange = json.optInt("maxChange", DEF_MAX_CHANGES);
        this.minTime = json.optInt("minTime", -1);
        // The "bigTrain" key feeds noReservation, and createJSON writes it back under the same
        // key.
        this.noReservation = json.optBoolean("bigTrain");
        this.lowDeckConn = json.optBoolean("lowDeckConn");
        this.lowDeckConnTr = json.optBoolean("lowDeckConnTr");
        this.wheelChair = json.optBoolean("wheelChair");
        this.children = json.optBoolean("children");
        this.bicycle = json.optBoolean("bicycle");

        this.ownerMaskNames = JsonUtils.optStringOrEmpty(json, "ownerMaskNames");
        this.ownerMaskExcludeInclude = json.optBoolean("ownerMaskExcludeInclude");

        // Raw prefs codes are collected first and converted right after, so trTypes never holds
        // prefs codes.
        o_2.a_2 trTypeBuilder = new o_2.a_2();
        JSONArray trTypesJson = JsonUtils.optJsonArray(json, "trTypes");
        for (int i = 0; i < trTypesJson.length(); i++) {
            trTypeBuilder.a(trTypesJson.getInt(i));
        }
        // konverze
        this.trTypes = convertPrefsTrTypesToAppTrTypes(trTypeBuilder.k());

        this.maxArcLengthFrom = json.optInt("maxArcLengthFrom", -1);
    }

    /**
     * One app code can expand to several prefs codes. For example, {2} becomes the 15 codes listed
     * for 2, and {1, 0, 42} becomes {315, 42}. Returns null for null or empty input, so callers
     * must check emptiness first. Result order follows the HashSet, not the input.
     */
    public o_2 convertAppTrTypesToPrefsTrTypes(o_2 trTypes)
    {
        Map<Integer, List<Integer>> prefsMap = new HashMap<>();

        prefsMap.put(1, Collections.singletonList(315));
        prefsMap.put(2, Arrays.asList(154, 200, 201, 202, 301, 304, 305, 308, 310, 311, 312, 314, 318, 319, 320));
        prefsMap.put(3, Arrays.asList(300, 309, 317));
        prefsMap.put(4, Collections.singletonList(306));
        prefsMap.put(5, Collections.singletonList(302));
        prefsMap.put(6, Arrays.asList(155, 307, 507));
        prefsMap.put(7, Collections.singletonList(400));
        prefsMap.put(8, Collections.singletonList(316));
        prefsMap.put(9, Collections.singletonList(303));

        if (trTypes == null || trTypes.isEmpty()) {
            return null;
        }

        // vyber hodnoty
        Set<Integer> prefsTrTypes = new HashSet<>();
        Iterator appTrTypeIterator = trTypes.i_3();
        while (appTrTypeIterator.hasNext()) {
            Integer appTrType = (Integer) appTrTypeIterator.next();
            // Codes without an entry pass through unchanged, except 0, which the reading side adds
            // back by itself.
            List<Integer> items = prefsMap.get(appTrType);
            if (items != null) {
                prefsTrTypes.addAll(items);
            } else if (appTrType != 0) {  // hodnota 0 se nepřenáší
                    prefsTrTypes.add(appTrType);
            }
        }

        return o_2.o(prefsTrTypes);
    }

    /**
     * Several prefs codes collapse into one app code; {200, 201, 315} becomes {1, 2}. Returns an
     * empty list, never null, for null or empty input and when the result covers every type, so
     * empty means "no restriction".
     */
    public o_2 convertPrefsTrTypesToAppTrTypes(o_2 prefsTrTypes)
    {
        Map<Integer, Integer> appMap = new HashMap<>();

        appMap.put(315, 1);
        appMap.put(200, 2);
        appMap.put(201, 2);
        appMap.put(202, 2);
        appMap.put(154, 2);
        appMap.put(301, 2);
        appMap.put(304, 2);
        appMap.put(305, 2);
        appMap.put(308, 2);
        appMap.put(310, 2);
        appMap.put(311, 2);
        appMap.put(312, 2);
        appMap.put(314, 2);
        appMap.put(318, 2);
        appMap.put(319, 2);
        appMap.put(320, 2);

        appMap.put(300, 3);

        appMap.put(302, 5);
        appMap.put(303, 9);
        appMap.put(306, 4);
        appMap.put(155, 6);
        appMap.put(307, 6);
        appMap.put(507, 6);

        if (prefsTrTypes == null || prefsTrTypes.isEmpty()) {
            return o_2.s();
        }

        // vyber hodnoty
        Set<Integer> appTrTypes = new HashSet<>(prefsTrTypes.size());
        Iterator prefsTrTypeIterator = prefsTrTypes.i_3();
        while (prefsTrTypeIterator.hasNext()) {
            Integer prefsTrType = (Integer) prefsTrTypeIterator.next();
            Integer appType = appMap.get(prefsTrType);
            if (appType != null) {
                appTrTypes.add(appType);
            } else {     // hodnoty bez mapování se převezmou beze změny
                appTrTypes.add(prefsTrType);
            }
        }

        // je-li vybrán některý z typů 150-153 nebo 156, přidej také hodnotu 0
        if (appTrTypes.contains(150) ||
            appTrTypes.contains(151) ||
            appTrTypes.contains(152) ||
            appTrTypes.contains(153) ||
            appTrTypes.contains(156)) {
            // 0 is added before the all-types check below, because that check requires 0.
            appTrTypes.add(0);
        }

        // jsou-li vybrány všechny typy, vrať prázdný seznam (bez omezení)
        if (appTrTypes.contains(0) &&
            appTrTypes.contains(150) &&
            appTrTypes.contains(151) &&
            appTrTypes.contains(152) &&
            appTrTypes.contains(153) &&
            appTrTypes.contains(156) &&
            appTrTypes.contains(2) &&
            appTrTypes.contains(3) &&
            appTrTypes.contains(4) &&
            appTrTypes.contains(5) &&
            appTrTypes.contains(6) &&
            appTrTypes.contains(9)) {

            return o_2.s();
        }

        return o_2.o(appTrTypes);
    }

    @NonNull
    public JSONObject createJSON(@NonNull TaskContext context) throws JSONException
    {
        JSONObject json = new JSONObject();
        // Empty or default values are omitted, so the output holds only keys that differ from what
        // the JSON constructor assumes when a key is absent.
        if (!this.vias.isEmpty()) {
            JSONArray viasJson = new JSONArray();
            Iterator viaIterator = this.vias.i_3();
            while (viaIterator.hasNext()) {
                viasJson.put(((EswsPrefs$EswsPrefsObjectItemInfo) viaIterator.next()).createJSON(context));
            }
            json.put("vias", viasJson);
        }
        if (this.maxChange != DEF_MAX_CHANGES) {
            json.put("maxChange", this.maxChange);
        }
        if (this.minTime >= 0) {
            json.put("minTime", this.minTime);
        }
        if (this.noReservation) {
            json.put("bigTrain", this.noReservation);
        }
        if (this.lowDeckConn) {
            json.put("lowDeckConn", this.lowDeckConn);
        }
        if (this.lowDeckConnTr) {
            json.put("lowDeckConnTr", this.lowDeckConnTr);
        }
        if (this.wheelChair) {
            json.put("wheelChair", this.wheelChair);
        }
        if (this.children) {
            json.put("children", this.children);
        }
        if (this.bicycle) {
            json.put("bicycle", this.bicycle);
        }
        // The flag is written only alongside non-empty names, so a true flag with empty names
        // reads back as false.
        if (!this.ownerMaskNames.isEmpty()) {
            json.put("ownerMaskNames", this.ownerMaskNames);
            json.put("ownerMaskExcludeInclude", this.ownerMaskExcludeInclude);
        }
        // This guard keeps the null from convertAppTrTypesToPrefsTrTypes out of reach. An empty
        // trTypes means no restriction and leaves the key out.
        if (!this.trTypes.isEmpty()) {
            JSONArray trTypesJson = new JSONArray();
            o_2 prefsTrTypes = convertAppTrTypesToPrefsTrTypes(this.trTypes);
            Iterator trTypeIterator = prefsTrTypes.i_3();
            while (trTypeIterator.hasNext()) {
                trTypesJson.put(((Integer) trTypeIterator.next()).intValue());
            }
            json.put("trTypes", trTypesJson);
        }
        // 0 is still written here, although isWalkingBeginningEndOn treats it as off.
        if (this.maxArcLengthFrom != -1) {
            json.put("maxArcLengthFrom", this.maxArcLengthFrom);
        }
        return json;
    }

    public o_2 getVias()
    {
        return this.vias;
    }

    public int getMaxChange()
    {
        return this.maxChange;
    }

    public int getMinTime()
    {
        return this.minTime;
    }

    public boolean isNoReservation()
    {
        return this.noReservation;
    }

    public boolean isLowDeckConn()
    {
        return this.lowDeckConn;
    }

    public boolean isLowDeckConnTr()
    {
        return this.lowDeckConnTr;
    }

    public boolean isWheelChair()
    {
        return this.wheelChair;
    }

    public boolean isChildren()
    {
        return this.children;
    }

    public boolean isBicycle()
    {
        return this.bicycle;
    }

    public String getOwnerMaskNames()
    {
        return this.ownerMaskNames;
    }

    public boolean isOwnerMaskExcludeInclude()
    {
        return this.ownerMaskExcludeInclude;
    }

    public o_2 getTrTypes()
    {
        return this.trTypes;
    }

    /**
     * True only for a positive value; both -1 (not set) and 0 count as off.
     */
    public boolean isWalkingBeginningEndOn()
    {
        return this.maxArcLengthFrom > 0;
    }

    /**
     * Arguments are stored as given; trTypes must already be app codes, since createJSON converts
     * them to prefs codes.
     */
    public EswsPrefs$EswsPrefsAdvancedFormConnInfo(o_2 vias, int maxChange, int minTime, boolean noReservation, boolean lowDeckConn, boolean lowDeckConnTr, boolean wheelChair, boolean children, boolean bicycle, String ownerMaskNames, boolean ownerMaskExcludeInclude, o_2 trTypes, int maxArcLengthFrom)
    {
        this.vias = vias;
        this.maxChange = maxChange;
        this.minTime = minTime;
        this.noReservation = noReservation;
        this.lowDeckConn = lowDeckConn;
        this.lowDeckConnTr = lowDeckConnTr;
        this.wheelChair = wheelChair;
        this.children = children;
        this.bicycle = bicycle;
        this.ownerMaskNames = ownerMaskNames;
        this.ownerMaskExcludeInclude = ownerMaskExcludeInclude;
        this.trTypes = trTypes;
        this.maxArcLengthFrom = maxArcLengthFrom;
    }

    public static final ApiParcelCreator<EswsPrefs$EswsPrefsAdvancedFormConnInfo> CREATOR = new ApiParcelCreator<EswsPrefs$EswsPrefsAdvancedFormConnInfo>() {
        @Override
        public EswsPrefs$EswsPrefsAdvancedFormConnInfo readFrom(ParcelReader reader)
        {
            return new EswsPrefs$EswsPrefsAdvancedFormConnInfo(reader);
        }

        @Override
        public EswsPrefs$EswsPrefsAdvancedFormConnInfo[] newArray(int size)
        {
            return new EswsPrefs$EswsPrefsAdvancedFormConnInfo[size];
        }
    };

    /**
     * Field order must match save exactly; adding or moving a field means changing both methods.
     */
    public EswsPrefs$EswsPrefsAdvancedFormConnInfo(@NonNull ParcelReader reader)
    {
        this.vias = reader.readImmutableList(EswsPrefs$EswsPrefsObjectItemInfo.CREATOR);
        this.maxChange = reader.readInt();
        this.minTime = reader.readInt();
        this.noReservation = reader.readBoolean();
        this.lowDeckConn = reader.readBoolean();
        this.lowDeckConnTr = reader.readBoolean();
        this.wheelChair = reader.readBoolean();
        this.children = reader.readBoolean();

        this.bicycle = reader.readBoolean();
        this.ownerMaskNames = reader.readString();
        this.ownerMaskExcludeInclude = reader.readBoolean();
        this.trTypes = reader.readIntegers();
        this.maxArcLengthFrom = reader.readInt();
    }

    /**
     * Writes in the same order the ParcelReader constructor reads.
     */
    @Override
    public void save(@NonNull ApiDataWriter writer, int flags)
    {
        writer.write(this.vias, flags);
        writer.write(this.maxChange);
        writer.write(this.minTime);
        writer.write(this.noReservation);
        writer.write(this.lowDeckConn);
        writer.write(this.lowDeckConnTr);
        writer.write(this.wheelChair);
        writer.write(this.children);

        writer.write(this.bicycle);
        writer.write(this.ownerMaskNames);
        writer.write(this.ownerMaskExcludeInclude);
        writer.writeIntegers(this.trTypes);
        writer.write(this.maxArcLengthFrom);
    }
}
