/*
 * Models places for the CRWS timetable data: a compound place-name string, list items with
 * coordinates, timetable objects, and the lookup result that wraps them. A place name travels as
 * one string "name;shortcuts@listId". The static helpers of CrwsObjectName both build that string
 * (createCompoundName) and take it apart into list id, country and district shortcuts, and display
 * text with "[*country-district]". The value classes are read from org.json objects or from
 * ApiDataInput and written back with createJSON or save, where save must write fields in the same
 * order the input constructor reads them. CrwsTimetableObjectInfo also converts to and from
 * EswsPrefs items and maps list ids, coordinates and transport type ids to small image and icon
 * numbers.
 */
package cz.welnorex.jizdnirady.crws;

import android.content.Context;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.RegionNames;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.cpp.R;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO.ApiDataInput;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO.ApiDataOutput;
import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import collect.ArrayCapacity;
import collect.EmptyList;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * CRWS - places (points, addresses, places and so on)
 */

public class CrwsPlaces {

    /**
     * Object name in compound form: "name;#country%district@listId"
     */
    public static class CrwsObjectName extends ApiParcelable {

        /**
         * Shared empty name; the constructor forces isUnconfirmed to true for an empty name, so
         * passing true here only restates that.
         */
        public static final CrwsObjectName DEFAULT = new CrwsObjectName("", true);

        /**
         * Compound name string; not final because setName may replace it.
         */
        private String name;
        /**
         * Final, so setName never recomputes it: a name later set to "" keeps the flag chosen at
         * construction.
         */
        private final boolean isUnconfirmed;
        private double lat;
        private double lng;

        public CrwsObjectName(String name, boolean isUnconfirmed) {
            this.name = name;
            // An empty name always counts as unconfirmed, whatever the argument says; name must be
            // non-null because length() is called on it.
            this.isUnconfirmed = name.length() <= 0 || isUnconfirmed;
            this.lat = lat;
            this.lng = lng;
        }

        //ApiParcelable--------------------------------------------------------------------------------
        public CrwsObjectName(ApiDataInput in) {
            // Reads the same two values save writes, in the same order; the coordinates are not
            // part of the parcel.
            this.name = in.readString();
            this.isUnconfirmed = in.readBoolean();
        }

        @Override
        public void save(ApiDataOutput out, int flags) {
            // Order must match the ApiDataInput constructor: name first, then the flag.
            out.write(this.name);
            out.write(this.isUnconfirmed);
        }

        /**
         * Rebuilds instances from ApiDataInput through the input constructor; newArray only
         * allocates an empty array.
         */
        public static final ApiCreator<CrwsObjectName> CREATOR = new ApiCreator<CrwsObjectName>() {
            @Override
            public CrwsObjectName createFromParcel(ApiDataInput in) {
                return new CrwsObjectName(in);
            }

            @Override
            public CrwsObjectName[] newArray(int size) {
                return new CrwsObjectName[size];
            }
        };

        //getters--------------------------------------------------------------------------------
        public void setName(String name) {
            this.name = name;
        }

        public String getCompoundName() {
            return name;
        }

        public boolean getIsUnconfirmed() {
            return isUnconfirmed;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CrwsObjectName other = (CrwsObjectName) o;
            // Compares the flag, both coordinates and the name; Double.compare makes NaN equal to
            // NaN and tells 0.0 from -0.0, which matches the bit-based hash below.
            if (this.isUnconfirmed != other.isUnconfirmed) {
                return false;
            }
            if (Double.compare(other.lat, this.lat) != 0) {
                return false;
            }
            if (Double.compare(other.lng, this.lng) != 0) {
                return false;
            }
            return this.name != null ? this.name.equals(other.name) : other.name == null;
        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equals, combined with the usual 31 multiplier; each
            // double is folded from its 64 bits into an int by XOR of the high and low halves, so
            // equal objects get equal hashes.
            int result = this.name != null ? this.name.hashCode() : 0;
            result = 31 * result + (this.isUnconfirmed ? 1 : 0);
            long temp = Double.doubleToLongBits(this.lat);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(this.lng);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        public String getTextForCrws(Context context) {
            // A "#loc:" name is sent with every '#' removed, e.g. "#loc:50.1;14.4" becomes
            // "loc:50.1;14.4"; any other name goes out in the bracket form built by
            // getNameWithCountryAndRegionShortcuts.
            if (this.name.startsWith("#loc:")) {
                return this.name.replace("#", "");
            }
            return getNameWithCountryAndRegionShortcuts(this.name);
        }

        /**
         * Returns name with shortcuts in brackets, example "Name [*country-district], rest"
         */
        public static String getNameWithCountryAndRegionShortcuts(String compoundName) {
            // Location names pass through untouched. For "Praha, Smichov;#CZ%PHA@3" the shortcuts
            // are "CZ" and "PHA", giving "[*CZ-PHA]", and the bracket goes before the first comma:
            // "Praha [*CZ-PHA], Smichov". With no comma it is appended, so "Most;%MO@1" gives
            // "Most [MO]". createCompoundName parses this form back.
            if (compoundName.startsWith(CrwsEnums.hashLocPrefix) || compoundName.startsWith(CrwsEnums.locPrefix)) {
                return compoundName;
            }
            String countryShortcut = getCountryShortcut(compoundName);
            String districtShortcut = getDistrictShortcut(compoundName);
            // Without any shortcut the result is just the part before ';', so "Brno;@5" gives
            // "Brno" with no empty brackets.
            if (countryShortcut.isEmpty() && districtShortcut.isEmpty()) {
                return getNameWithoutRegion(compoundName);
            }
            String countryPart = !countryShortcut.isEmpty() ? "*" + countryShortcut : "";
            // The dash separates the two only when both exist; a lone district is written bare,
            // without '*' or '-'.
            String districtPart = !countryShortcut.isEmpty() && !districtShortcut.isEmpty() ? "-" + districtShortcut : districtShortcut;
            String shortcuts = "[" + countryPart + districtPart + "]";
            String nameWithoutRegion = getNameWithoutRegion(compoundName);
            int commaIndex = nameWithoutRegion.indexOf(",");
            if (commaIndex != -1) {
                return nameWithoutRegion.substring(0, commaIndex) + " " + shortcuts
                        + nameWithoutRegion.substring(commaIndex);
            }
            return nameWithoutRegion + " " + shortcuts;
        }

        public static String getNameWithoutRegion(String compoundName) {
            // Keeps everything before the first ';', so both the shortcuts and the list id go; a
            // string with no ';' comes back whole, including any "@listId".
            return compoundName.split(";")[0];
        }

        /**
         * Returns readable country and district names, district is looked up in "CZ" if country is not set
         */
        public static String getCountryAndRegion(Context context, String compoundName) {
            // Three shapes are handled: "#CZ%PHA" gives the country name plus the district text,
            // "#SK" gives only the country name, and "%PHA" gives only the district text; empty
            // shortcuts yield "".
            String shortcuts = getCountryAndRegionShortcuts(compoundName);
            if (!shortcuts.isEmpty()) {
                if (shortcuts.startsWith("#")) {
                    int districtIndex = shortcuts.indexOf("%");
                    if (districtIndex >= 0) {
                        String country = shortcuts.substring(1, districtIndex);
                        // An empty country before '%' (as in "#%PHA") makes the district lookup
                        // use the "CZ" table; the district key is upper-cased, so "pha" and "PHA"
                        // match the same entry.
                        String district = RegionNames.DISTRICTS_BY_COUNTRY.get(!country.isEmpty() ? country.toUpperCase() : "CZ")
                                .get(shortcuts.substring(districtIndex + 1).toUpperCase());
                        // The district string resource holds a "^s^" marker that is replaced with
                        // the district name; the ", " part is left out when the district is not
                        // found or is empty.
                        return RegionNames.getCountryName(context, country)
                                + (district != null && !district.isEmpty()
                                ? ", " + context.getResources().getString(R.string.district).replace("^s^", district) : "");
                    }
                    return RegionNames.getCountryName(context, shortcuts.substring(1));
                }
                // Shortcuts starting with '%' hold only a district, which is always looked up in
                // the "CZ" table.
                String district = RegionNames.DISTRICTS_BY_COUNTRY.get("CZ").get(shortcuts.substring(1).toUpperCase());
                if (district != null && !district.isEmpty()) {
                    return context.getResources().getString(R.string.district).replace("^s^", district);
                }
            }
            return "";
        }

        public static String createCountryAndRegionShortcuts(Context context, int acAlgClass, String country, String district) {
            // The acAlgClass decides whether the district is kept: with the district shown, "CZ"
            // and "PHA" give "#CZ%PHA", with either part omitted when empty; otherwise only "#CZ",
            // or "" when the country is empty.
            if (CppAcAlgClasses.isDistrictShown(acAlgClass)) {
                return (!country.isEmpty() ? "#" + country : "") + (!district.isEmpty() ? "%" + district : "");
            } else if (!country.isEmpty()) {
                return "#" + country;
            }
            return "";
        }

        public static String getCountryShortcut(String compoundName) {
            // Returns the text between '#' and '%', or after '#' when there is no '%': "#CZ%PHA"
            // gives "CZ", "#SK" gives "SK", and a district-only "%PHA" gives "".
            String shortcuts = getCountryAndRegionShortcuts(compoundName);
            if (shortcuts.startsWith("#")) {
                int districtIndex = shortcuts.indexOf("%");
                if (districtIndex >= 0) {
                    return shortcuts.substring(1, districtIndex);
                }
                return shortcuts.substring(1);
            }
            return "";
        }

        public static String getDistrictShortcut(String compoundName) {
            // Covers both the district-only form "%PHA" and the combined "#CZ%PHA", each giving
            // "PHA"; a country-only "#SK" gives "".
            String shortcuts = getCountryAndRegionShortcuts(compoundName);
            if (shortcuts.startsWith("%")) {
                return shortcuts.substring(1);
            }
            if (shortcuts.startsWith("#")) {
                int districtIndex = shortcuts.indexOf("%");
                if (districtIndex >= 0) {
                    return shortcuts.substring(districtIndex + 1);
                }
            }
            return "";
        }

        public static String getCountryAndRegionShortcuts(String compoundName) {
            // Cuts at the first '@' before splitting on ';', so the list id never leaks into the
            // shortcuts: "Name;#CZ@5" gives "#CZ". For "Name;@5", String.split drops the trailing
            // empty piece and leaves one part, so the result is "".
            String[] parts = compoundName.split("@")[0].split(";");
            if (parts.length > 1) {
                return parts[1];
            }
            return "";
        }

        public static int getListId(String compoundName) {
            // "Name;#CZ@5" gives 5 and a name with no '@' gives 0; text after '@' that is not an
            // integer makes Integer.valueOf throw NumberFormatException.
            String[] parts = compoundName.split("@");
            if (parts.length > 1) {
                return Integer.valueOf(parts[1]);
            }
            return 0;
        }

        /**
         * Creates compound name; if country and district are null, they are taken from "[...]" in name
         */
        public static String createCompoundName(String name, String country, String district, String listId) {
            // Location names are returned as they are, with no ';' or '@' added.
            if (name.startsWith(CrwsEnums.hashLocPrefix) || name.startsWith(CrwsEnums.locPrefix)) {
                return name;
            }
            // The search for ']' starts at '[', so a ']' before the first '[' is not matched; when
            // startIndex is -1, indexOf treats it as 0, but the startIndex check below still skips
            // the bracket handling.
            int startIndex = name.indexOf("[");
            int endIndex = name.indexOf("]", startIndex);
            String shortcuts = null;
            if (startIndex >= 0 && endIndex >= 0) {
                shortcuts = name.substring(startIndex + 1, endIndex);
                // Cuts out the bracket and one space before it: "Praha [*CZ-PHA], Smichov" becomes
                // "Praha, Smichov", reversing getNameWithCountryAndRegionShortcuts.
                name = name.substring(0, startIndex >= 1 && name.charAt(startIndex - 1) == ' ' ? startIndex - 1 : startIndex)
                        + name.substring(endIndex + 1);
            }
            String suffix = "";
            // Bracket shortcuts are used only when both country and district are null; passing
            // either one ignores the bracket, though it has still been removed from the name.
            if (country == null && district == null) {
                if (shortcuts != null) {
                    // "*CZ-PHA" becomes "#CZ%PHA", "*SK" becomes "#SK", and a bare "MO" is read as
                    // a district, "%MO".
                    if (shortcuts.startsWith("*")) {
                        int dashIndex = shortcuts.indexOf("-");
                        suffix = dashIndex >= 0
                                ? "#" + shortcuts.substring(1, dashIndex) + "%" + shortcuts.substring(dashIndex + 1)
                                : "#" + shortcuts.substring(1);
                    } else {
                        suffix = "%" + shortcuts;
                    }
                }
            } else {
                // Empty strings are not null, so country "" and district "" still produce "#%";
                // such a suffix later yields empty shortcuts and no brackets.
                suffix = (country != null ? "#" + country : "") + (district != null ? "%" + district : "");
            }
            // The separators are always written, so a name with no shortcuts ends as "Brno;@5";
            // e.g. "Praha [*CZ-PHA], Smichov" with list "3" gives "Praha, Smichov;#CZ%PHA@3".
            return name + ";" + suffix + "@" + listId;
        }

        public static String getNameWithoutListId(String name) {
            // Null and empty input both give "".
            if (name == null || name.isEmpty()) {
                return "";
            }
            String[] parts = name.split("@");
            // split returns an empty array only when the string is made of '@' characters alone,
            // e.g. "@".
            if (parts.length == 0) {
                return "";
            }
            // Only the text before the first '@' is kept.
            String name2 = parts[0];
            String[] suffix = null;
            if (name2.contains(";")) {
                suffix = name2.split(";");
            }
            // Drops the separator only when no shortcuts follow it.
            if (suffix != null && suffix.length != 0 && (suffix.length == 1 || (suffix.length == 2 && suffix[1].isEmpty()))) {
                // "Brno;@5" splits to ["Brno"] and returns "Brno"; "Praha;#CZ@3" has a non-empty
                // second part and returns "Praha;#CZ"; names with more than two parts are kept as
                // they are.
                return name2.replaceAll(";", "");
            }
            return name2;
        }
    }

    /**
     * List item of the timetable data: a list id and item number, a name, and two coordinates in
     * which NaN, or both being 0, means none.
     */
    public static class CrwsGlobalListItemInfo extends ApiParcelable {

        private final int listId;
        private final int item;
        private final String name;
        private final double coorX;
        private final double coorY;

        public CrwsGlobalListItemInfo(int listId, int item, String name, double coorX, double coorY) {
            this.listId = listId;
            this.item = item;
            this.name = name;
            this.coorX = coorX;
            this.coorY = coorY;
        }

        /**
         * Creates object from JSONObject
         * @param jsonGlobalListItemInfo JSONObject to read from
         */
        public CrwsGlobalListItemInfo(JSONObject jsonGlobalListItemInfo) {
            // Missing numbers fall back to the org.json defaults: optInt gives 0 and optDouble
            // gives NaN, so an item without coordinates reads as NaN, NaN.
            this.listId = jsonGlobalListItemInfo.optInt("listId");
            this.item = jsonGlobalListItemInfo.optInt("item");
            this.name = JsonUtils.getString(jsonGlobalListItemInfo, "name");
            this.coorX = jsonGlobalListItemInfo.optDouble("coorX");
            this.coorY = jsonGlobalListItemInfo.optDouble("coorY");
        }

        /**
         * Creates JSON object from this object, NaN coordinates are written as 0
         * @return jsonGlobalListItemInfo JSONObject created from this object
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject jsonGlobalListItemInfo = new JSONObject();
            jsonGlobalListItemInfo.put("listId", this.listId);
            jsonGlobalListItemInfo.put("item", this.item);
            jsonGlobalListItemInfo.put("name", this.name);
            // org.json put rejects NaN, hence the 0 written here; reading this JSON back gives 0,
            // which hasValidCoords treats as missing just like NaN.
            jsonGlobalListItemInfo.put("coorX", Double.isNaN(this.coorX) ? 0 : this.coorX);
            jsonGlobalListItemInfo.put("coorY", Double.isNaN(this.coorY) ? 0 : this.coorY);
            return jsonGlobalListItemInfo;
        }

        //ApiParcelable--------------------------------------------------------------------------------
        public CrwsGlobalListItemInfo(ApiDataInput in) {
            // Reads the fields in the exact order save writes them; changing one side needs the
            // same change on the other.
            this.listId = in.readInt();
            this.item = in.readInt();
            this.name = in.readString();
            this.coorX = in.readDouble();
            this.coorY = in.readDouble();
        }

        @Override
        public void save(ApiDataOutput out, int flags) {
            out.write(this.listId);
            out.write(this.item);
            out.write(this.name);
            out.write(this.coorX);
            out.write(this.coorY);
        }

        public static final ApiCreator<CrwsGlobalListItemInfo> CREATOR = new ApiCreator<CrwsGlobalListItemInfo>() {
            @Override
            public CrwsGlobalListItemInfo createFromParcel(ApiDataInput in) {
                return new CrwsGlobalListItemInfo(in);
            }

            @Override
            public CrwsGlobalListItemInfo[] newArray(int size) {
                return new CrwsGlobalListItemInfo[size];
            }
        };

        //getters--------------------------------------------------------------------------------
        /**
         * GlobalListItem
         * @return listId of GlobalListItem
         */
        public int getListId() {
            return listId;
        }

        /**
         * GlobalListItem
         * @return item of GlobalListItem
         */
        public int getItem() {
            return item;
        }

        /**
         * GlobalListItemInfo
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * GlobalListItemInfo - Coordinates X
         * @return coorX
         */
        public double getCoorX() {
            return coorX;
        }

        /**
         * GlobalListItemInfo - Coordinates Y
         * @return coorY
         */
        public double getCoorY() {
            return coorY;
        }

        /**
         * Returns true if no coordinate is NaN and they are not both 0
         */
        public boolean hasValidCoords() {
            // E.g. (50.08, 14.42) is valid and (0, 0) and (NaN, 14.42) are not, while (0, 14.42)
            // passes because only both being 0 counts as missing.
            return !Double.isNaN(this.coorX) && !Double.isNaN(this.coorY) && (this.coorX != 0 || this.coorY != 0);
        }

        /**
         * Returns new copy of GlobalListItemInfo with new name and this coordinates
         */
        public CrwsGlobalListItemInfo cloneWtCurrentName(String newName) {
            // List id, item number and coordinates are kept; only the name is replaced, and this
            // instance stays unchanged.
            return new CrwsGlobalListItemInfo(this.listId, this.item, newName, this.coorX, this.coorY);
        }

        public static String nameOf(CrwsPlaces.CrwsGlobalListItemInfo info) {
            // Reads the field directly; the argument must not be null.
            return info.name;
        }

        public static int listIdOf(CrwsPlaces.CrwsGlobalListItemInfo info) {
            return info.listId;
        }
    }

    /**
     * Result of a place lookup: a list of mask items, one timetable object and a numeric status.
     */
    public static class CrwsObjectsInfo extends ApiParcelable {

        private final ImmutableList<CrwsGlobalListItemInfo> masks;
        private final CrwsTimetableObjectInfo timetableObject;
        private final int status;

        /**
         * Creates object from JSONObject
         * @param crwsInfo JSONObject to read from
         * @throws JSONException Problem with parsing JSONObject
         */
        public CrwsObjectsInfo(JSONObject crwsInfo) throws JSONException {
            ImmutableList.Builder<CrwsGlobalListItemInfo> builder = new ImmutableList.Builder<>();
            // Each element of "masks" is parsed in order by the JSON constructor of
            // CrwsGlobalListItemInfo; an element that is not an object makes getJSONObject throw
            // JSONException.
            JSONArray mask = JsonUtils.getArray(crwsInfo, "masks");
            for(int i = 0; i < mask.length(); i++) {
                builder.add(new CrwsGlobalListItemInfo(mask.getJSONObject(i)));
            }
            this.masks = builder.build();
            // timetableObject is parsed by the JSON constructor of CrwsTimetableObjectInfo, which
            // sets its iconId to -1.
            this.timetableObject = new CrwsTimetableObjectInfo(JsonUtils.getObject(crwsInfo, "timetableObject"));

            //status defaults to 0
            this.status = crwsInfo.optInt("status");
        }

        //ApiParcelable--------------------------------------------------------------------------------
        public CrwsObjectsInfo(ApiDataInput in) {
            // Same order as save: masks, timetable object, status.
            this.masks = in.readImmutableList(CrwsGlobalListItemInfo.CREATOR);
            this.timetableObject = in.readObject(CrwsTimetableObjectInfo.CREATOR);
            this.status = in.readInt();
        }

        @Override
        public void save(ApiDataOutput out, int flags) {
            // masks and timetableObject are nested parcelables and get the flags passed on; status
            // is a plain int.
            out.write(this.masks, flags);
            out.write(this.timetableObject, flags);
            out.write(this.status);
        }

        public static final ApiCreator<CrwsObjectsInfo> CREATOR = new ApiCreator<CrwsObjectsInfo>() {
            @Override
            public CrwsObjectsInfo createFromParcel(ApiDataInput in) {
                return new CrwsObjectsInfo(in);
            }

            @Override
            public CrwsObjectsInfo[] newArray(int size) {
                return new CrwsObjectsInfo[size];
            }
        };

        //getters--------------------------------------------------------------------------------
        /**
         * Object Info
         * @return masks (GlobalListItemInfo)
         */
        public ImmutableList<CrwsGlobalListItemInfo> getMasks() {
            return masks;
        }

        /**
         * Object Info
         * @return object (TimetableObjectInfoType) TimetableObjectInfo of object
         */
        public CrwsTimetableObjectInfo getTimetableObject() {
            return timetableObject;
        }

        /**
         * Object Info
         * @return status
         */
        public int getStatus() {
            return status;
        }
    }

    /**
     * Timetable object: its list item plus lines, transport type ids, a station count, its own
     * coordinates, state, region, type and category, and an icon number that only the parcel form
     * and the 12-argument constructor carry.
     */
    public static class CrwsTimetableObjectInfo extends ApiParcelable {

        private final CrwsGlobalListItemInfo item;
        private final String lines;
        private final ImmutableList<Integer> trTypeId;
        private final int stCount;
        private final double coorX;
        private final double coorY;
        private final String state;
        private final String region;
        private final boolean regionNeeded;
        private final String type;
        private final String trCategory;

        /**
         * Parcel class versions up to this one hold only the item.
         */
        public final static int LEGACY_VERSION_1 = 1;

        public CrwsTimetableObjectInfo(CrwsGlobalListItemInfo item, String lines, ImmutableList<Integer> trTypeId,
                                       int stCount, double coorX, double coorY,
                                       String state, String region, boolean regionNeeded,
                                       String type, String trCategory) {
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
            // This constructor has no icon argument, so the icon is -1.
            this.iconId = -1;
        }

        public CrwsTimetableObjectInfo(String objectName) {
            // Builds a bare object from a name: list id -1, item 0, all coordinates NaN, empty
            // texts and type ids, so isCoor and hasValidTimetableCoor are false.
            this.item = new CrwsGlobalListItemInfo(-1, 0, objectName, Double.NaN, Double.NaN);
            this.lines = "";
            this.trTypeId = ImmutableList.of();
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
         * Creates object from JSONObject
         * @param jsonTimetableObjectInfo JSONObject to read from
         * @throws JSONException Problem with parsing JSONObject
         */
        public CrwsTimetableObjectInfo(JSONObject jsonTimetableObjectInfo) throws JSONException {
            // "item" is required as an object; the other numbers fall back to 0, NaN or false when
            // missing.
            this.item = new CrwsGlobalListItemInfo(JsonUtils.getObject(jsonTimetableObjectInfo, "item"));
            this.lines = JsonUtils.getString(jsonTimetableObjectInfo, "lines");
            ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<>();
            JSONArray mask = JsonUtils.getArray(jsonTimetableObjectInfo, "trTypeId");
            for(int i = 0; i < mask.length(); i++) {
                // getInt throws JSONException for an element that is not a number, which ends the
                // whole parse.
                builder.add(mask.getInt(i));
            }
            this.trTypeId = builder.build();
            this.stCount = jsonTimetableObjectInfo.optInt("stCount");
            this.coorX = jsonTimetableObjectInfo.optDouble("coorX");
            this.coorY = jsonTimetableObjectInfo.optDouble("coorY");
            this.state = JsonUtils.getString(jsonTimetableObjectInfo, "state");
            this.region = JsonUtils.getString(jsonTimetableObjectInfo, "region");
            this.regionNeeded = jsonTimetableObjectInfo.optBoolean("regionNeeded");
            this.type = JsonUtils.getString(jsonTimetableObjectInfo, "type");
            this.trCategory = JsonUtils.getString(jsonTimetableObjectInfo, "trCategory");
            // JSON carries no icon number, so objects read from JSON use -1.
            this.iconId = -1;
        }

        /**
         * Creates JSON object from this object, NaN coordinates are written as 0
         * @return jsonTimetableObjectInfo JSONObject created from this object
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject jsonTimetableObjectInfo = new JSONObject();
            // The item is nested through its own createJSON, which also turns NaN coordinates into
            // 0.
            jsonTimetableObjectInfo.put("item", this.item.createJSON());
            jsonTimetableObjectInfo.put("lines", this.lines);
            // stCount is written, so reading this JSON back keeps it.
            jsonTimetableObjectInfo.put("trTypeId", new JSONArray(this.trTypeId));
            jsonTimetableObjectInfo.put("stCount", this.stCount);
            // NaN becomes 0 here, as for the item; iconId is not written, so it is lost on a JSON
            // round trip.
            jsonTimetableObjectInfo.put("coorX", Double.isNaN(this.coorX) ? 0 : this.coorX);
            jsonTimetableObjectInfo.put("coorY", Double.isNaN(this.coorY) ? 0 : this.coorY);
            jsonTimetableObjectInfo.put("state", this.state);
            jsonTimetableObjectInfo.put("region", this.region);
            jsonTimetableObjectInfo.put("regionNeeded", this.regionNeeded);
            jsonTimetableObjectInfo.put("type", this.type);
            jsonTimetableObjectInfo.put("trCategory", this.trCategory);
            return jsonTimetableObjectInfo;
        }

        //ApiParcelable--------------------------------------------------------------------------------
        public CrwsTimetableObjectInfo(ApiDataInput in) {
            this.item = in.readObject(CrwsGlobalListItemInfo.CREATOR);
            // The version comes from the input, keyed by class name, and decides which fields are
            // present; the fields must be read in the same order save writes them.
            int version = in.getClassVersion(CrwsTimetableObjectInfo.class.getName());
            if (version <= LEGACY_VERSION_1) {
                // Layouts up to version 1 hold only the item; the rest gets empty values and
                // coordinates of 0, which hasValidTimetableCoor treats as missing.
                this.lines = "";
                this.trTypeId = ImmutableList.of();
                this.stCount = 0;
                this.coorX = 0;
                this.coorY = 0;
                this.state = "";
                this.region = "";
                this.regionNeeded = false;
                this.type = "";
                this.trCategory = "";
            } else {
                this.lines = in.readOptString();
                this.trTypeId = in.readOptIntegers();
                this.stCount = in.readInt();
                this.coorX = in.readDouble();
                this.coorY = in.readDouble();
                this.state = in.readOptString();
                this.region = in.readOptString();
                this.regionNeeded = in.readBoolean();
                this.type = in.readOptString();
                this.trCategory = in.readOptString();
            }
            // iconId is the last field, present from version 3 on.
            if (version <= LEGACY_VERSION_2) {
                // Layouts up to LEGACY_VERSION_2, whose value is 3, end before the icon, so it
                // defaults to -1.
                this.iconId = -1;
            } else {
                this.iconId = in.readInt();
            }
        }

        @Override
        public void save(ApiDataOutput out, int flags) {
            // Always writes the newest layout, icon included; the reading constructor relies on
            // the stored class version to know how much of it is present.
            out.write(this.item, flags);
            out.writeOpt(this.lines);
            out.writeOptIntegers(this.trTypeId);
            out.write(this.stCount);
            out.write(this.coorX);
            out.write(this.coorY);
            out.writeOpt(this.state);
            out.writeOpt(this.region);
            out.write(this.regionNeeded);
            out.writeOpt(this.type);
            out.writeOpt(this.trCategory);
            out.write(this.iconId);
        }

        public static final ApiCreator<CrwsTimetableObjectInfo> CREATOR = new ApiCreator<CrwsTimetableObjectInfo>() {
            @Override
            public CrwsTimetableObjectInfo createFromParcel(ApiDataInput in) {
                return new CrwsTimetableObjectInfo(in);
            }

            @Override
            public CrwsTimetableObjectInfo[] newArray(int size) {
                return new CrwsTimetableObjectInfo[size];
            }
        };

        //getters--------------------------------------------------------------------------------
        /**
         * TimetableObjectInfo
         * @return item (GlobalListItemInfo)
         */
        public CrwsGlobalListItemInfo getItem() {
            return item;
        }

        /**
         * TimetableObjectInfo
         * @return lines
         */
        public String getLines() {
            return lines;
        }

        /**
         * TimetableObjectInfo
         * @return trTypeId list
         */
        public ImmutableList<Integer> getTrTypeId() {
            return trTypeId;
        }

        /**
         * TimetableObjectInfo - station count
         * @return 0 when stCount is missing in JSON
         */
        public int getStCount() {
            return stCount;
        }

        /**
         * TimetableObjectInfo - X coordinate
         */
        public double getCoorX() {
            return coorX;
        }

        /**
         * TimetableObjectInfo - Y coordinate
         */
        public double getCoorY() {
            return coorY;
        }

        /**
         * TimetableObjectInfo - country example "CZ"
         * @return country shortcut taken from item name, empty if not set
         */
        public String getState() {
            // Derived from the item name's shortcuts, not from the state field: an item
            // "Praha;#CZ%PHA@3" gives "CZ".
            return CrwsObjectName.getCountryShortcut(this.item.getName());
        }

        /**
         * TimetableObjectInfo - region example "PHA"
         * @return district shortcut taken from item name, empty if not set
         */
        public String getRegion() {
            // Also derived from the item name, e.g. "PHA" for "Praha;#CZ%PHA@3"; the region field
            // is only consulted in convertToPrefsObjectItemInfo.
            return CrwsObjectName.getDistrictShortcut(this.item.getName());
        }

        /**
         * TimetableObjectInfo
         * @return Returns true if region is needed
         */
        public boolean isRegionNeeded() {
            return regionNeeded;
        }

        /**
         * TimetableObjectInfo - type
         */
        public String getType() {
            return type;
        }

        /**
         * TimetableObjectInfo
         * @return trCategory
         */
        public String getTrCategory() {
            return trCategory;
        }

        /**
         * Returns true if no coordinate is NaN and they are not both 0
         */
        public boolean hasValidTimetableCoor() {
            // Checks this object's own coordinates, unlike isCoor, which checks the item's: (0,
            // 14.42) passes here because only both being 0 counts as missing.
            return !Double.isNaN(this.coorX) && !Double.isNaN(this.coorY) && (this.coorX != 0 || this.coorY != 0);
        }

        //TimetableObjectInfo------------------------------------------------------------------------
        /**
         * Returns true if both item coordinates are non-zero and not NaN
         */
        public boolean isCoor() {
            // Stricter than hasValidTimetableCoor: each of the item's coordinates must be
            // non-zero, so (0, 14.42) fails.
            return item.getCoorX() != 0 && !Double.isNaN(item.getCoorX()) && item.getCoorY() != 0 && !Double.isNaN(item.getCoorY());
        }

        /**
         * Returns true if isCoor and item list id is 8 (address)
         */
        public boolean isAddress() {
            // Requires item coordinates as well as list id 8, so a list-8 item without coordinates
            // is not an address.
            return isCoor() && item.getListId() == 8;
        }

        /**
         * Returns image ID for object
         * @param fromWarnings true if objId is listID,
         *                     otherwise item list id of tInfo is used
         * Returns 8-9 for address, 6-7 for coordinates, 1-3, 5, 10-11 by listID,
         * -1 for listID not found
         */
        public static int getImgId(boolean fromWarnings, int objId, CrwsTimetableObjectInfo tInfo) {
            // With fromWarnings false, objId is replaced by the item's list id, so tInfo must then
            // be non-null.
            if (!fromWarnings) {
                objId = tInfo.item.getListId();
            }
            // Address is tested before plain coordinates because every address also passes isCoor;
            // each case splits on stCount, giving 9 or 7 when stCount is 0 or less and 8 or 6
            // otherwise.
            if (tInfo != null && tInfo.isAddress()) {
                if (tInfo.getStCount() <= 0) return 9;
                return 8;
            }
            if (tInfo != null && tInfo.isCoor()) {
                if (tInfo.getStCount() <= 0) return 7;
                return 6;
            }
            // Only the last three digits choose the case. For 3, an id above 100000 gives 5 unless
            // its thousands part is exactly 100 or its hundred-thousands part is 6: 205003 gives
            // 5, while 100003 and 600003 give 3, and 3 itself gives 3.
            switch (objId % 1000) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    if (objId > 100000 && (objId / 1000) != 100 && (objId / 100000) != 6) {
                        return 5;
                    }
                    return 3;
                case 10:
                    return 10;
                case 110:
                    return 11;
                default:
                    return -1;
            }
        }

        /**
         *  Returns new copy of TimetableObjectInfo with new GlobalListItemInfo
         */
        public CrwsTimetableObjectInfo cloneWtCurrentItem(CrwsGlobalListItemInfo newItem) {
            // Copies every field, icon included, through the 12-argument constructor, and swaps in
            // the given item.
            return new CrwsTimetableObjectInfo(newItem, this.lines, this.trTypeId, this.stCount,
                    this.coorX, this.coorY, this.state, this.region, this.regionNeeded,
                    this.type, this.trCategory, this.iconId);
        }

        /**
         * Layouts up to this version lack the icon number.
         */
        public static final int LEGACY_VERSION_2 = 3;

        /**
         * Icon number: -1 when unknown, otherwise taken from the 12-argument constructor or the
         * parcel.
         */
        private final int iconId;

        /**
         * Same as the 11-argument constructor but keeps the given icon number; the type id list is
         * taken as a raw ImmutableList.
         */
        public CrwsTimetableObjectInfo(CrwsPlaces.CrwsGlobalListItemInfo item, String lines, ImmutableList trTypeId, int stCount, double coorX, double coorY, String state, String region, boolean regionNeeded, String type, String trCategory, int iconId) {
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

        public EswsPrefs.EswsPrefsObjectItemInfo convertToPrefsObjectItemInfo(Context context) {
            String regionName = "";
            // The region field only switches the readable text on; the text itself comes from the
            // item name's shortcuts through getCountryAndRegion.
            if (!this.region.isEmpty()) {
                regionName = CrwsPlaces.CrwsObjectName.getCountryAndRegion(context, CrwsPlaces.CrwsGlobalListItemInfo.nameOf(this.item));
            }
            // The name without its list id is passed twice, except that a "#loc:" item gets the
            // localized my_location text in the second place. The third value joins type, region
            // text and category with ", ", skipping empty parts, so type "Stop", no region and
            // category "Bus" give "Stop, Bus". List id, countIconID, the "#loc:" test and false
            // follow.
            return new EswsPrefs.EswsPrefsObjectItemInfo(CrwsPlaces.CrwsObjectName.getNameWithoutListId(getItem().getName()),
                    getItem().getName().startsWith("#loc:")
                            ? context.getResources().getString(R.string.my_location)
                            : CrwsPlaces.CrwsObjectName.getNameWithoutListId(getItem().getName()),
                    this.type + (regionName.isEmpty() ? "" : ", " + regionName) + (this.trCategory.isEmpty() ? "" : ", " + this.trCategory),
                    getItem().getListId(), countIconID(), getItem().getName().startsWith("#loc:"), false);
        }

        public static CrwsPlaces.CrwsTimetableObjectInfo convertFromPrefsObjectItemInfo(EswsPrefs.EswsPrefsObjectItemInfo o) {
            // Rebuilds the compound name from the stored name's parts. getCountryShortcut and
            // getDistrictShortcut return "" rather than null, so createCompoundName always takes
            // its explicit branch: "Praha;#CZ%PHA" with list 3 gives "Praha;#CZ%PHA@3", and a
            // plain "Brno" gives "Brno;#%@3".
            String compoundName = CrwsPlaces.CrwsObjectName.createCompoundName(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(o.getName()), CrwsPlaces.CrwsObjectName.getCountryShortcut(o.getName()), CrwsPlaces.CrwsObjectName.getDistrictShortcut(o.getName()), String.valueOf(o.getListId()));
            // A result starting with "loc:" gets '#' in front to match the "#loc:" form tested in
            // this class. Coordinates are unknown (NaN), the stored description becomes the type,
            // and the stored icon number is kept.
            return new CrwsPlaces.CrwsTimetableObjectInfo(new CrwsPlaces.CrwsGlobalListItemInfo(o.getListId(), 0, compoundName.startsWith("loc:") ? "#" + compoundName : compoundName, Double.NaN, Double.NaN), "", EmptyList.EMPTY, 0, Double.NaN, Double.NaN, "", "", false, o.getDescription(), "", o.getIconId());
        }

        public int getIconId() {
            return this.iconId;
        }

        public int countIconID() {
            // Same precedence as getImgId, with a different numbering: address first (2), then any
            // item coordinates (10), then the last three digits of the list id.
            if (isAddress()) {
                return 2;
            }
            if (isCoor()) {
                return 10;
            }
            int listId = CrwsPlaces.CrwsGlobalListItemInfo.listIdOf(getItem());
            switch (listId % 1000) {
                case 1:
                    return 13;
                case 3:
                    // Only ids above 100000 ending in 003 are refined; smaller ones fall to 18
                    // below. The prefix test works on the decimal text, so 100003 and 600003 give
                    // 14, and so does 1000003, which getImgId maps to 5.
                    if (listId > 100000) {
                        String strId = Integer.toString(listId);
                        if (strId.startsWith("100") || strId.startsWith("6")) {
                            return 14;
                        }
                        if (this.trTypeId != null && !this.trTypeId.isEmpty()) {
                            // Type 302 is checked before all others, so a stop listing both 302
                            // and 300 goes through the letter logic and never gets 15.
                            if (this.trTypeId.contains(Integer.valueOf(302))) {
                                String[] linesArr;
                                if (getLines() != null) {
                                    // A null lines string counts as no entries.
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
                                // Decided on the letters found, in order: "A, C" gives 7, "A, B"
                                // gives 6 and "B, C" gives 8, while one letter gives 5, 8 or 9 for
                                // A, B or C. Other counts use the last letter, so "A, B, C" gives
                                // 9, and no letter gives 5.
                                if (shortLetters.size() == 2 && shortLetters.get(0).equalsIgnoreCase("A")) {
                                    if (shortLetters.get(1).toLowerCase().equals("c")) {
                                        return 7;
                                    }
                                    return 6;
                                } else if (shortLetters.size() == 2 && shortLetters.get(0).equalsIgnoreCase("B")) {
                                    return 8;
                                } else {
                                    String element;
                                    if (shortLetters.isEmpty()) {
                                        element = "";
                                    } else {
                                        element = shortLetters.get(shortLetters.size() - 1).toLowerCase();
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
                                // The ids are tested in this fixed order and the first match wins,
                                // e.g. a list holding both 301 and 306 gives 16.
                                if (this.trTypeId.contains(Integer.valueOf(306))) {
                                    return 16;
                                }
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
                                // Non-empty type ids with none of the tested values give 18.
                                return 18;
                            }
                        }
                    }
                    // Reached by ids of 100000 or less and by an empty or null type list.
                    return 18;
                // Remaining suffixes 10, 19 and 110 map to 12, 19 and 3; any other suffix gives
                // 18.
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
}
