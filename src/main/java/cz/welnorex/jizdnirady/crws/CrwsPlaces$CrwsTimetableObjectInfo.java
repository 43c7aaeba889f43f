/*
 * Describes one timetable object: a CrwsGlobalListItemInfo item plus served lines, transport type
 * ids, a station count, its own coordinates, state, region, a flag, type, category and an icon id.
 * Instances come from full values, a bare name, JSON, a versioned parcel or a preferences item,
 * and convert back to JSON and to a preferences item. The icon mappings getImgId and countIconID
 * first check for an address or coordinate item. They then branch on the item's list id modulo
 * 1000, and countIconID also on the type ids and lines. The state and region getters read
 * shortcuts from the item's name rather than from the stored fields.
 */
package cz.welnorex.jizdnirady.crws;

import android.content.Context;

import cz.welnorex.jizdnirady.cpp.ErrorResIds;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsObjectItemInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import checks.Checks;

import collect.ArrayCapacity;
import collect.EmptyList;
import collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;

import jsonutil.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import text.StringUtils;

public class CrwsPlaces$CrwsTimetableObjectInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR;
    /**
     * Parcel class versions: at or below 1 the stream holds only the item, and at or below 3 it
     * holds no icon id. The reading constructor compares these with parcel.getClassVersion.
     */
    public static final int LEGACY_VERSION_1 = 1;
    public static final int LEGACY_VERSION_2 = 3;
    private final double coorX;
    private final double coorY;
    private final int iconId;
    private final CrwsPlaces$CrwsGlobalListItemInfo item;
    private final String lines;
    private final boolean regionNeeded;
    private final String state;
    private final String trCategory;
    private final ImmutableList trTypeId;
    private final String type;

    static {
        CREATOR = new IndexedCreator(11);
    }

    /**
     * Stores every value as given; cloneWtCurrentItem and convertFromPrefsObjectItemInfo build
     * instances through it.
     */
    public CrwsPlaces$CrwsTimetableObjectInfo(CrwsPlaces$CrwsGlobalListItemInfo item, String lines, ImmutableList trTypeId, int stCount, double coorX, double coorY, String state, String region, boolean regionNeeded, String type, String trCategory, int iconId) {
        this.item = item;
        this.lines = lines;
        this.trTypeId = trTypeId;
        this.stCount = stCount;
        this.coorX = coorX;
        this.coorY = coorY;
        this.state = state;
        this.region = region;
        this.regionNeeded = regionNeeded;
        this.type = type;
        this.trCategory = trCategory;
        this.iconId = iconId;
    }

    /**
     * Raw region text. Apart from being copied and written out, it only controls whether
     * convertToPrefsObjectItemInfo resolves a region name, while getRegion parses the item name.
     */
    private final String region;
    private final int stCount;

    /**
     * When isIconId is true, listIdOrIconId is used directly as the list id; otherwise the item's
     * list id is taken. Address items map to 8 or 9 and coordinate items to 6 or 7, depending on
     * whether stCount is positive. Address is tested first because every address is also a
     * coordinate item.
     */
    public static int getImgId(boolean isIconId, int listIdOrIconId, CrwsPlaces$CrwsTimetableObjectInfo obj) {
        int listId;
        if (isIconId) {
            listId = listIdOrIconId;
        } else {
            listId = CrwsPlaces$CrwsGlobalListItemInfo.listIdOf(obj.item);
        }
        if (obj != null && obj.isAddress()) {
            if (obj.getStCount() > 0) {
                return 8;
            }
            return 9;
        } else if (obj != null && obj.isCoor()) {
            if (obj.getStCount() > 0) {
                return 6;
            }
            return 7;
        } else if (listId % 1000 == 1) {
            return 1;
        } else if (listId % 1000 == 2) {
            return 2;
        } else if (listId % 1000 == 3) {
            // Example: list id 3 gives 3, 100003 gives 3 through listId / 1000 == 100, 600003
            // gives 3 through listId / 100000 == 6, and 200003 gives 5.
            if (listId <= 100000 || listId / 1000 == 100 || listId / 100000 == 6) {
                return 3;
            }
            return 5;
        } else if (listId % 1000 == 12) {
            return 10;
        } else if (listId % 1000 == 110) {
            return 11;
        }
        return -1;
    }

    public int getStCount() {
        return this.stCount;
    }

    public double getCoorX() {
        return this.coorX;
    }

    public double getCoorY() {
        return this.coorY;
    }

    /**
     * Checks this object's own coordinates and accepts one zero value. isCoor checks the item's
     * coordinates and needs both nonzero, so (14.4, 0.0) passes here but fails isCoor.
     */
    public boolean hasValidTimetableCoor() {
        return !Double.isNaN(getCoorX()) && !Double.isNaN(getCoorY()) && (getCoorX() != 0.0d || getCoorY() != 0.0d);
    }

    /**
     * Name-only object with list id -1 and NaN coordinates, so isCoor and hasValidTimetableCoor
     * are false. countIconID gives 18 because -1 % 1000 is -1, which falls to the default.
     */
    public CrwsPlaces$CrwsTimetableObjectInfo(String name) {
        this.item = new CrwsPlaces$CrwsGlobalListItemInfo(-1, 0, name, Double.NaN, Double.NaN);
        this.lines = "";
        this.trTypeId = EmptyList.EMPTY;
        this.stCount = 0;
        this.coorX = Double.NaN;
        this.coorY = Double.NaN;
        this.state = "";
        this.region = "";
        this.regionNeeded = false;
        this.type = "";
        this.trCategory = "";
        this.iconId = -1;
    }

    /**
     * iconId is always -1 here. Missing numbers read as 0 through optInt, NaN through optDouble
     * and false through optBoolean.
     */
    public CrwsPlaces$CrwsTimetableObjectInfo(JSONObject json) throws JSONException {
        this.item = new CrwsPlaces$CrwsGlobalListItemInfo(JsonHelper.getJSONObject("item", json));
        this.lines = JsonHelper.getString("lines", json);
        Checks.checkNonnegative(4, "initialCapacity");
        Object[] elements = new Object[4];
        JSONArray trTypeIdsJs = JsonHelper.getJSONArray("trTypeId", json);
        int count = 0;
        for (int i = 0; i < trTypeIdsJs.length(); i++) {
            // getInt throws JSONException for a value that cannot be read as a number. Each value
            // is boxed to Integer so countIconID's contains(Integer.valueOf(...)) tests can match
            // it.
            Integer trTypeIdValue = trTypeIdsJs.getInt(i);
            int newCount = count + 1;
            // Grow the backing array when it is full.
            if (elements.length < newCount) {
                elements = Arrays.copyOf(elements, ArrayCapacity.expandedCapacity(elements.length, newCount));
            }
            elements[count] = trTypeIdValue;
            count = newCount;
        }
        this.trTypeId = ImmutableList.asImmutableList(count, elements);
        this.stCount = json.optInt("stCount");
        this.coorX = json.optDouble("coorX");
        this.coorY = json.optDouble("coorY");
        this.state = JsonHelper.getString("state", json);
        this.region = JsonHelper.getString("region", json);
        this.regionNeeded = json.optBoolean("regionNeeded");
        this.type = JsonHelper.getString("type", json);
        this.trCategory = JsonHelper.getString("trCategory", json);
        this.iconId = -1;
    }

    public CrwsPlaces$CrwsTimetableObjectInfo(ParcelReader parcel) {
        this.item = (CrwsPlaces$CrwsGlobalListItemInfo) parcel.readObject(CrwsPlaces$CrwsGlobalListItemInfo.CREATOR);
        // Old parcels stop after the item, so the other fields get defaults. The coordinates
        // become 0.0 rather than NaN, which hasValidTimetableCoor rejects just the same.
        if (parcel.getClassVersion(CrwsPlaces$CrwsTimetableObjectInfo.class.getName()) <= LEGACY_VERSION_1) {
            this.lines = "";
            this.trTypeId = EmptyList.EMPTY;
            this.stCount = 0;
            this.coorX = 0.0d;
            this.coorY = 0.0d;
            this.state = "";
            this.region = "";
            this.regionNeeded = false;
            this.type = "";
            this.trCategory = "";
        } else {
            // Reading order must match save: lines, type ids, station count, both coordinates,
            // state, region, flag, type, category, then the icon id.
            this.lines = parcel.readOptString();
            this.trTypeId = parcel.readOptIntegers();
            this.stCount = parcel.readInt();
            this.coorX = parcel.readDouble();
            this.coorY = parcel.readDouble();
            this.state = parcel.readOptString();
            this.region = parcel.readOptString();
            this.regionNeeded = parcel.readBoolean();
            this.type = parcel.readOptString();
            this.trCategory = parcel.readOptString();
        }
        if (parcel.getClassVersion(CrwsPlaces$CrwsTimetableObjectInfo.class.getName()) <= LEGACY_VERSION_2) {
            this.iconId = -1;
        } else {
            this.iconId = parcel.readInt();
        }
    }

    /**
     * iconId is not written, so a JSON round trip resets it to -1. NaN
     * coordinates become 0.0 because JSONObject.put rejects NaN.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("item", this.item.createJSON());
        json.put("lines", this.lines);
        json.put("trTypeId", new JSONArray(this.trTypeId));
        json.put("stCount", this.stCount);
        json.put("coorX", Double.isNaN(this.coorX) ? 0.0d : this.coorX);
        json.put("coorY", !Double.isNaN(this.coorY) ? this.coorY : 0.0d);
        json.put("state", this.state);
        json.put("region", this.region);
        json.put("regionNeeded", this.regionNeeded);
        json.put("type", this.type);
        json.put("trCategory", this.trCategory);
        return json;
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        // Always writes every field, with the icon id last.
        parcel.write(this.item, flags);
        parcel.writeOpt(this.lines);
        parcel.writeOptIntegers(this.trTypeId);
        parcel.write(this.stCount);
        parcel.write(this.coorX);
        parcel.write(this.coorY);
        parcel.writeOpt(this.state);
        parcel.writeOpt(this.region);
        parcel.write(this.regionNeeded);
        parcel.writeOpt(this.type);
        parcel.writeOpt(this.trCategory);
        parcel.write(this.iconId);
    }

    public CrwsPlaces$CrwsGlobalListItemInfo getItem() {
        return this.item;
    }

    public String getLines() {
        return this.lines;
    }

    public ImmutableList getTrTypeId() {
        return this.trTypeId;
    }

    public EswsPrefs$EswsPrefsObjectItemInfo convertToPrefsObjectItemInfo(Context context) {
        String regionName = "";
        // The region name is resolved only when the region field is set, yet it comes from the
        // shortcuts in the item's name, not from that field.
        if (!this.region.isEmpty()) {
            regionName = CrwsPlaces$CrwsObjectName.getCountryAndRegion(context, CrwsPlaces$CrwsGlobalListItemInfo.nameOf(this.item));
        }
        // The first argument is the item name without its list id. The second is the same name, or
        // the localized my_location string when the helper reports a "#loc:" prefix. The third
        // joins the nonempty parts with ", ": type "Stop", no region and category "Bus" give
        // "Stop, Bus". The icon comes from countIconID.
        return new EswsPrefs$EswsPrefsObjectItemInfo(CrwsPlaces$CrwsObjectName.getNameWithoutListId(getItem().getName()),
                com.albedor.threeds.sdk.infrastructure.DataHelpers.nameStartsWith(this, "#loc:")
                        ? context.getResources().getString(ErrorResIds.my_location)
                        : CrwsPlaces$CrwsObjectName.getNameWithoutListId(getItem().getName()),
                this.type + (regionName.isEmpty() ? "" : ", " + regionName) + (this.trCategory.isEmpty() ? "" : ", " + this.trCategory),
                getItem().getListId(), countIconID(), com.albedor.threeds.sdk.infrastructure.DataHelpers.nameStartsWith(this, "#loc:"), false);
    }

    public static CrwsPlaces$CrwsTimetableObjectInfo convertFromPrefsObjectItemInfo(EswsPrefs$EswsPrefsObjectItemInfo o) {
        // Rebuilds the compound name from the stored name's base, country shortcut, district
        // shortcut and list id. A result starting with "loc:" gets a leading "#" so later "#loc:"
        // checks match it. The prefs description becomes the type, the prefs icon id is kept, and
        // the NaN coordinates keep isCoor false.
        String compoundName = CrwsPlaces$CrwsObjectName.createCompoundName(CrwsPlaces$CrwsObjectName.getNameWithoutRegion(o.getName()), CrwsPlaces$CrwsObjectName.getCountryShortcut(o.getName()), CrwsPlaces$CrwsObjectName.getDistrictShortcut(o.getName()), String.valueOf(o.getListId()));
        return new CrwsPlaces$CrwsTimetableObjectInfo(new CrwsPlaces$CrwsGlobalListItemInfo(o.getListId(), 0, compoundName.startsWith("loc:") ? "#" + compoundName : compoundName, Double.NaN, Double.NaN), "", EmptyList.EMPTY, 0, Double.NaN, Double.NaN, "", "", false, o.getDescription(), "", o.getIconId());
    }

    public String getType() {
        return this.type;
    }

    public CrwsPlaces$CrwsTimetableObjectInfo cloneWtCurrentItem(CrwsPlaces$CrwsGlobalListItemInfo item) {
        return new CrwsPlaces$CrwsTimetableObjectInfo(item, this.lines, this.trTypeId, this.stCount, this.coorX, this.coorY, this.state, this.region, this.regionNeeded, this.type, this.trCategory, this.iconId);
    }

    /**
     * Parsed from the item's name, e.g. "Brno;#CZ%BM@5" gives "CZ", rather than read from the
     * state field.
     */
    public String getState() {
        return CrwsPlaces$CrwsObjectName.getCountryShortcut(this.item.getName());
    }

    /**
     * Likewise the district shortcut of the item's name: "BM" in the same example.
     */
    public String getRegion() {
        return CrwsPlaces$CrwsObjectName.getDistrictShortcut(this.item.getName());
    }

    public String getTrCategory() {
        return this.trCategory;
    }

    /**
     * Uses the item's coordinates, not coorX and coorY of this object.
     */
    public boolean isCoor() {
        return this.item.getCoorX() != 0.0d && !Double.isNaN(this.item.getCoorX()) && this.item.getCoorY() != 0.0d && !Double.isNaN(this.item.getCoorY());
    }

    /**
     * List id 8 marks an address only when the item also has coordinates.
     */
    public boolean isAddress() {
        return isCoor() && this.item.getListId() == 8;
    }

    public boolean isRegionNeeded() {
        return this.regionNeeded;
    }

    public int getIconId() {
        return this.iconId;
    }

    /**
     * Checks run in priority order: address gives 2, any other coordinate item 10, then the item's
     * list id modulo 1000 decides. A negative list id gives a negative remainder and so falls to
     * the default 18.
     */
    public int countIconID() {
        if (isAddress()) {
            return 2;
        }
        if (isCoor()) {
            return 10;
        }
        int listId = CrwsPlaces$CrwsGlobalListItemInfo.listIdOf(getItem());
        switch (listId % 1000) {
            case 1:
                return 13;
            case 3:
                // Only list ids above 100000 reach the type checks; lower ones end at the final
                // return 18. Because of the decimal prefix test, 100003 and 600003 both give 14.
                if (listId > 100000) {
                    String strId = Integer.toString(listId);
                    if (strId.startsWith("100") || strId.startsWith("6")) {
                        return 14;
                    }
                    if (this.trTypeId != null && !this.trTypeId.isEmpty()) {
                        // Type ids are tested in a fixed order and the first match wins, so a list
                        // holding both 302 and 300 takes this 302 branch.
                        if (this.trTypeId.contains(Integer.valueOf(302))) {
                            String[] linesArr;
                            if (getLines() != null) {
                                linesArr = getLines().split(",");
                            } else {
                                linesArr = new String[0];
                            }
                            // Collects the metro line letters served by the stop.
                            ArrayList<String> shortLetters = new ArrayList<>();
                            int length = linesArr.length;
                            for (int i = 0; i < length; i++) {
                                String element = linesArr[i];
                                if (element != null) {
                                    element = element.trim();
                                    if (element.equalsIgnoreCase("A") || element.equalsIgnoreCase("B") || element.equalsIgnoreCase("C")) {
                                        shortLetters.add(element);
                                    }
                                }
                            }
                            // Letters keep their order from lines. "A, C" gives 7, "A, B" gives 6
                            // and "B, C" gives 8, while "C, A" or three letters match neither pair
                            // rule and go to the else branch.
                            if (shortLetters.size() == 2 && ((String) shortLetters.get(0)).equalsIgnoreCase("A")) {
                                if (((String) shortLetters.get(1)).toLowerCase().equals("c")) {
                                    return 7;
                                }
                                return 6;
                            } else if (shortLetters.size() == 2 && ((String) shortLetters.get(0)).equalsIgnoreCase("B")) {
                                return 8;
                            } else {
                                String element;
                                if (shortLetters.isEmpty()) {
                                    element = "";
                                } else {
                                    element = ((String) StringUtils.getAt(shortLetters, 1)).toLowerCase();
                                }
                                if (element.equals("b")) {
                                    return 8;
                                }
                                if (element.equals("c")) {
                                    return 9;
                                }
                                return 5;
                            }
                        } else if (this.trTypeId.contains(Integer.valueOf(300))) {
                            return 15;
                        } else {
                            if (this.trTypeId.contains(Integer.valueOf(306))) {
                                return 16;
                            }
                            // Several type ids share icon 4. 301 is tested before 307, so a list
                            // with 301 and 307 gives 4, not 11.
                            if (this.trTypeId.contains(Integer.valueOf(301))) {
                                return 4;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(303))) {
                                return 17;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(307))) {
                                return 11;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(100))) {
                                return 14;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(304)) || this.trTypeId.contains(Integer.valueOf(308))) {
                                return 4;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(309))) {
                                return 15;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(321))) {
                                return 21;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(310)) || this.trTypeId.contains(Integer.valueOf(311)) || this.trTypeId.contains(Integer.valueOf(305)) || this.trTypeId.contains(Integer.valueOf(312))) {
                                return 4;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(152)) || this.trTypeId.contains(Integer.valueOf(153))) {
                                return 14;
                            }
                            if (this.trTypeId.contains(Integer.valueOf(314)) || this.trTypeId.contains(Integer.valueOf(200)) || this.trTypeId.contains(Integer.valueOf(201)) || this.trTypeId.contains(Integer.valueOf(202))) {
                                return 4;
                            }
                            return 18;
                        }
                    }
                }
                // Reached for list ids of 100000 or less and for a null or empty type list.
                return 18;
            case 10:
                return 12;
            case 19:
                return 19;
            case 110:
                return 3;
            default:
                return 18;
        }
    }
}
