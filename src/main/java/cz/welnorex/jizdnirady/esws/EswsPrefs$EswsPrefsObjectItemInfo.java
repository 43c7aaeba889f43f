package cz.welnorex.jizdnirady.esws;

import android.content.Context;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.cpp.AppComponent;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces$CrwsObjectName;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskContext;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import r5.p_2;

import app.util.JsonUtils;
import util.TextFormatter;

import registration.PlateCodes;

@Keep
public class EswsPrefs$EswsPrefsObjectItemInfo extends ApiBase$ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPrefsObjectItemInfo readFrom(ParcelReader in) {
            return new EswsPrefs$EswsPrefsObjectItemInfo(in);
        }

        @Override
        public EswsPrefs$EswsPrefsObjectItemInfo[] newArray(int size) {
            return new EswsPrefs$EswsPrefsObjectItemInfo[size];
        }
    };
    final private String name;
    final private String advancedName;
    final private String description;
    final private int listId;
    final private int iconId;
    final private boolean myPosition;
    final private boolean isVicinity;

    /**
     * The JSON "name" and "advancedName" fields are swapped relative to these fields, except for
     * located "my position" entries. createJSON swaps them back.
     */
    public EswsPrefs$EswsPrefsObjectItemInfo(JSONObject json, Context context) {
        myPosition = json.optBoolean("myPosition");
        // Read after myPosition is set, since isMyPosition() reads that field. A located "my
        // position" entry keeps both names as stored; any other entry stores the parsed compact
        // form of "advancedName" as name, and the JSON "name" as advancedName.
        boolean tmpMyPos = isMyPosition() && JsonUtils.optStringOrEmpty(json, "name").startsWith(CrwsEnums.locPrefix);
        name = tmpMyPos ? JsonUtils.optStringOrEmpty(json, "name") : processAndReturnAdvancedName(JsonUtils.optStringOrEmpty(json, "advancedName"), context);
        advancedName = JsonUtils.optStringOrEmpty(json, tmpMyPos ? "advancedName" : "name");
        description = JsonUtils.optStringOrEmpty(json, "description");
        listId = json.optInt("listId");
        iconId = json.optInt("iconId");
        isVicinity = json.optBoolean("isVicinity");
    }

    public JSONObject createJSON(TaskContext ctx) throws JSONException {
        JSONObject json = new JSONObject();
        // hashLocPrefix names go out with locPrefix instead, in both name fields.
        if (name.startsWith(CrwsEnums.hashLocPrefix)) {
            json.put("name", name.replace(CrwsEnums.hashLocPrefix, CrwsEnums.locPrefix));
            json.put("advancedName", advancedName.replace(CrwsEnums.hashLocPrefix, CrwsEnums.locPrefix));
        } else {
            String district = CrwsPlaces$CrwsObjectName.getDistrictShortcut(name);
            String countryCode = CrwsPlaces$CrwsObjectName.getCountryShortcut(name);
            // With no district or country shortcut in the compact name, the two fields are just
            // swapped back.
            if (district.isEmpty() && countryCode.isEmpty()) {
                json.put("name", advancedName);
                json.put("advancedName", name);
            } else {
                String realName = CrwsPlaces$CrwsObjectName.getNameWithoutRegion(name);
                // A name carrying only a district is looked up in the "CZ" district table.
                String countryKey = (countryCode != null && !countryCode.isEmpty()) ? countryCode : "CZ";
                p_2 regionCodes = (p_2) PlateCodes.districtNames.get(countryKey);
                String districtName = regionCodes != null ? (String) regionCodes.get(district) : null;

                String districtToPrint = "";
                // The district label is localized in the request language and only added when the
                // code resolves to a known district name.
                if (!district.isEmpty() && districtName != null) {
                    districtToPrint = TextFormatter.getLocalizedResources(ctx.getContext(), new Locale(ctx.getLangCode())).getString(AppComponent.district, districtName);
                }

                String country = "";
                if (!countryCode.isEmpty()) {
                    country = PlateCodes.getCountryName(ctx.getContext(), "", countryCode, ctx.getLangCode());
                }

                // Rebuilds the display form. Country "Y" and district label "Z" give "X; Y, Z".
                // District only gives "X; Z". Country only gives "X; Y".
                String advancedName = realName
                        + (!country.isEmpty() ? ("; " + country) : "")
                        + (!districtToPrint.isEmpty() ? ((!country.isEmpty() ? ", " : "; ") + districtToPrint) : "");

                json.put("name", realName);
                json.put("advancedName", advancedName);
            }
        }
        json.put("description", description);
        json.put("listId", listId);
        json.put("iconId", iconId);
        json.put("myPosition", myPosition);
        json.put("isVicinity", isVicinity);
        return json;
    }

    public String getAdvancedName() {
        return advancedName;
    }

    public String getDescription() {
        return description;
    }

    public int getIconId() {
        return iconId;
    }

    public int getListId() {
        return listId;
    }

    public String getName() {
        return name;
    }

    public boolean isMyPosition() {
        return myPosition;
    }

    public boolean isVicinity() {
        return isVicinity;
    }

    private final String DISTRICT_CS_SK = "okres";
    private final String DISTRICT_EN = "district";
    private final String DISTRICT_DE = "Kreis";

    // Turns "name; country, district" into "name;#countryCode%districtCode"
    public String processAndReturnAdvancedName(String advancedName, Context context) {
        // Only text with exactly one "; " separator is converted. Anything else is returned
        // unchanged.
        String[] endItemTextArray = advancedName.split("; ");
        if (endItemTextArray.length != 2) {
            return advancedName;
        } else {
            String[] end = endItemTextArray[1].split(", ");
            if (end.length == 1) {
                String newEndItemText = end[0];
                // Any text holding one of the three district words is treated as a district in the
                // "CZ" table.
                if (newEndItemText.contains(DISTRICT_CS_SK) || newEndItemText.contains(DISTRICT_EN) || newEndItemText.contains(DISTRICT_DE)) {
                    String newEndItemTextArr = "%" + (String) ((p_2) PlateCodes.districtCodes.get("CZ")).get(processAndReturnDistrict(newEndItemText));
                    return endItemTextArray[0] + ";" + newEndItemTextArr;
                } else {
                    String country = processAndReturnCountryCode(context, newEndItemText);
                    // The "#" marker is written only when a country code was found, so an unknown
                    // country leaves "name;".
                    return endItemTextArray[0] + ";" + ((country == null) ? "" : "#") + ((country != null) ? country : "");
                }
            } else {
                // With two tail parts, the second must be a district. Otherwise the input is
                // returned unchanged.
                if (end[1].contains(DISTRICT_CS_SK) || end[1].contains(DISTRICT_EN) || end[1].contains(DISTRICT_DE)) {
                    String country = processAndReturnCountryCode(context, end[0]);
                    String district = processAndReturnDistrict(end[1]);
                    String newDistrictAdvancedName = (String) ((p_2) PlateCodes.districtCodes.get((country != null && !country.isEmpty()) ? country : "CZ")).get(district);
                    String newEndItemTextArr = ((country == null) ? "" : "#") + ((country != null) ? country : "") + "%" + newDistrictAdvancedName;
                    return endItemTextArray[0] + ";" + newEndItemTextArr;
                }
                return advancedName;
            }
        }
    }

    /**
     * Tries the UI locale, then "en" if the UI is "cs" (otherwise "cs"), then "de". Returns null
     * if none matches.
     */
    public String processAndReturnCountryCode(Context context, String country) {
        String country2 = PlateCodes.findCountryCode(country, new Locale(context.getString(AppComponent.locale_iso_2)));
        if (country2 == null) {
            country2 = PlateCodes.findCountryCode(country, new Locale(context.getString(AppComponent.locale_iso_2).equalsIgnoreCase("cs") ? "en" : "cs"));
            if (country2 == null) {
                country2 = PlateCodes.findCountryCode(country, new Locale("de"));
            }
        }
        return country2;
    }

    /**
     * Caller must pass text containing "okres", "district" or "Kreis". Without one, "Kreis" is
     * assumed and its length is cut off anyway. "okres Abc" gives "Abc", and "Abc district" gives
     * "Abc" (12 - 8 - 1 = 3 chars kept).
     */
    public String processAndReturnDistrict(String district) {
        String districtSuffix = district.contains(DISTRICT_CS_SK) ? DISTRICT_CS_SK : district.contains(DISTRICT_EN) ? DISTRICT_EN : DISTRICT_DE;
        if (district.contains(DISTRICT_EN)) {
            return (district.startsWith(DISTRICT_EN)) ? district.substring(districtSuffix.length() + 1) : district.substring(0, district.length() - districtSuffix.length() - 1);
        } else {
            return district.substring(districtSuffix.length() + 1);
        }
    }

    public EswsPrefs$EswsPrefsObjectItemInfo(String name, String advancedName, String description, int listId, int iconId, boolean myPosition, boolean isVicinity) {
        this.name = name;
        this.advancedName = advancedName;
        this.description = description;
        this.listId = listId;
        this.iconId = iconId;
        this.myPosition = myPosition;
        this.isVicinity = isVicinity;
    }

    /**
     * Field order must match save().
     */
    public EswsPrefs$EswsPrefsObjectItemInfo(ParcelReader in) {
        name = in.readString();
        advancedName = in.readString();
        description = in.readString();
        listId = in.readInt();
        iconId = in.readInt();
        myPosition = in.readBoolean();
        isVicinity = in.readBoolean();
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        out.write(name);
        out.write(advancedName);
        out.write(description);
        out.write(listId);
        out.write(iconId);
        out.write(myPosition);
        out.write(isVicinity);
    }

    /**
     * Equality uses only listId, myPosition and advancedName. hashCode uses the same three and
     * must stay in step.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        EswsPrefs$EswsPrefsObjectItemInfo that = (EswsPrefs$EswsPrefsObjectItemInfo) o;
        if (listId != that.listId) {
            return false;
        }
        if (myPosition != that.myPosition) {
            return false;
        }
        return Objects.equals(advancedName, that.advancedName);
    }

    @Override
    public int hashCode() {
        int result = ((advancedName != null) ? advancedName.hashCode() : 0);
        result = 31 * result + listId;
        result = 31 * result + (myPosition ? 1 : 0);
        return result;
    }
}
