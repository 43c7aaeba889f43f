/*
 * Parses and builds compound place names made of a base name, then ";" and a shortcut section,
 * then "@" and a list id; "#" marks a country shortcut and "%" a district shortcut, e.g.
 * "Brno;#CZ%BM@5". The static helpers split that string, turn the shortcut section into or out of
 * a bracketed display tag, and look up localized country and district names in RegionTables. Names
 * beginning with "#loc:" or "loc:" pass through most helpers untouched. An instance wraps one such
 * name with an unconfirmed flag and parcels just those two values.
 */
package cz.welnorex.jizdnirady.crws;

import android.content.Context;

import cz.welnorex.jizdnirady.cpp.ErrorResIds;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import collect.ShortcutMap;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import regions.RegionTables;

import text.StringUtils;

public class CrwsPlaces$CrwsObjectName extends ApiBase$ApiParcelable {
    public static final CrwsPlaces$CrwsObjectName DEFAULT;
    public static final ParcelCreator CREATOR;
    private final boolean isUnconfirmed;
    private double lat;
    private double lng;
    private String name;

    static {
        DEFAULT = new CrwsPlaces$CrwsObjectName("", true);
        CREATOR = new IndexedCreator(9);
    }

    /**
     * An empty name is always stored as unconfirmed, whatever the flag: ("", false) gives true. A
     * null name throws NullPointerException.
     */
    public CrwsPlaces$CrwsObjectName(String name, boolean isUnconfirmed) {
        this.name = name;
        boolean z = name.length() <= 0 || isUnconfirmed;
        this.isUnconfirmed = z;
    }

    /**
     * Reads the two values in the order save writes them; lat and lng stay at 0.0.
     */
    public CrwsPlaces$CrwsObjectName(ParcelReader parcel) {
        this.name = parcel.readString();
        this.isUnconfirmed = parcel.readBoolean();
    }

    // Moves the country/district shortcuts into a "[*country-district]" tag inside the name.
    public static String getNameWithCountryAndRegionShortcuts(String originalName) {
        // Example: for "Brno, Center;#CZ%BM@5" the country is "CZ" and the district "BM". The base
        // name "Brno, Center" has a comma at index 4, so the tag goes after "Brno" and before ",
        // Center". Without a comma the tag is joined after the whole name.
        if (!originalName.startsWith("#loc:") && !originalName.startsWith("loc:")) {
            String state = getCountryShortcut(originalName);
            String region = getDistrictShortcut(originalName);
            // With no shortcuts, only the base name (the text before the first ";") is returned.
            if (state.isEmpty() && region.isEmpty()) {
                return getNameWithoutRegion(originalName);
            }
            boolean hasBothShortcut;
            // The separator is added only when both shortcuts exist. A lone district gets neither
            // "*" nor a separator, and createCompoundName reads such a tag back as a district.
            if (state.isEmpty() || region.isEmpty()) {
                hasBothShortcut = false;
            } else {
                hasBothShortcut = true;
            }
            String strState = "";
            if (!state.isEmpty()) {
                strState = "*" + state;
            }
            String strRegion = "";
            if (hasBothShortcut) {
                strRegion = StringUtils.concat("-", region);
            } else if (!region.isEmpty()) {
                strRegion = region;
            }
            String locShortcuts = androidx.constraintlayout.motion.widget.a_2.s("[", strState, strRegion, "]");
            String name = getNameWithoutRegion(originalName);
            int idx = name.indexOf(",");
            if (idx != -1) {
                return name.substring(0, idx) + " " + locShortcuts + name.substring(idx, name.length());
            }
            return StringUtils.join(name, " ", locShortcuts);
        }
        return originalName;
    }

    /**
     * Keeps only the text before the first ";". A name without ";" comes back whole, including any
     * "@" list id, so "Brno@5" stays "Brno@5". The original is returned when split yields no
     * parts, which happens for a name made only of ";" characters.
     */
    public static String getNameWithoutRegion(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        if (name.startsWith("#loc:") || name.startsWith("loc:")) {
            return name;
        }
        String[] parts = name.split(";");
        if (parts.length == 0) {
            return name;
        }
        return parts[0];
    }

    public static String getNameWithoutListId(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        // Keeps the text before the first "@". "Brno;@5" gives "Brno;" and then "Brno", while
        // "Brno;#CZ@5" gives "Brno;#CZ" with its shortcuts kept.
        String[] parts = name.split("@");
        if (parts.length == 0) {
            return "";
        }
        String name2 = parts[0];
        String[] suffix = null;
        if (name2.contains(";")) {
            suffix = name2.split(";");
        }
        // Drops the separator only when no shortcuts follow it.
        if (suffix != null && suffix.length != 0 && (suffix.length == 1 || (suffix.length == 2 && suffix[1].isEmpty()))) {
            return name2.replaceAll(";", "");
        }
        return name2;
    }

    /**
     * When the capability check passes, the result carries both parts: state "CZ" and region "BM"
     * give "#CZ%BM". Otherwise only "#CZ" is returned, and an empty state gives "" even when a
     * region is set.
     */
    public static String createCountryAndRegionShortcuts(Context context, int capability, String state, String region) {
        String str = "";
        String shortcuts;
        if (com.bumptech.glide.c.q(capability)) {
            String strState = str;
            if (!state.isEmpty()) {
                strState = "#" + state;
            }
            String strRegion = str;
            if (!region.isEmpty()) {
                strRegion = "%" + region;
            }
            shortcuts = strState + strRegion;
        } else if (state.isEmpty()) {
            shortcuts = str;
        } else {
            shortcuts = "#" + state;
        }
        return shortcuts;
    }

    public static String createCompoundName(String name, String state, String region, String listId) {
        if (name.startsWith("#loc:") || name.startsWith("loc:")) {
            return name;
        }
        // A bracketed tag, such as one made by getNameWithCountryAndRegionShortcuts, is cut out
        // together with one space before it, and its inner text is kept in oldRegion. indexOf with
        // start -1 searches from 0, but the pair is used only when both brackets are found.
        int start = name.indexOf("[");
        int end = name.indexOf("]", start);
        String oldRegion = null;
        if (start >= 0 && end >= 0) {
            oldRegion = name.substring(start + 1, end);
            if (start >= 1 && name.charAt(start - 1) == ' ') {
                start--;
            }
            name = name.substring(0, start) + name.substring(end + 1, name.length());
        }
        String shortcuts = "";
        // Explicit state or region arguments win. Only when both are empty or null is the old tag
        // converted back: after "*", the text before "-" becomes the country and the text after it
        // the district. A tag without "*" is taken as a district alone.
        if ((state == null || state.isEmpty()) && (region == null || region.isEmpty())) {
            if (oldRegion != null) {
                if (oldRegion.startsWith("*")) {
                    int separator = oldRegion.indexOf("-");
                    if (separator >= 0) {
                        shortcuts = androidx.constraintlayout.motion.widget.a_2.s("#", oldRegion.substring(1, separator), "%",
                                oldRegion.substring(separator + 1, oldRegion.length()));
                    } else {
                        shortcuts = StringUtils.concat("#", oldRegion.substring(1, oldRegion.length()));
                    }
                } else {
                    shortcuts = "%" + oldRegion;
                }
            }
        } else {
            String strState = "";
            if (state != null && !state.isEmpty()) {
                strState = "#" + state;
            }
            String strRegion = "";
            if (region != null && !region.isEmpty()) {
                strRegion = "%" + region;
            }
            shortcuts = strState + strRegion;
        }
        return StringUtils.append(name, androidx.constraintlayout.motion.widget.a_2.s(";", shortcuts, "@", listId));
    }

    /**
     * Returns the text between the first ";" and the next ";" within the part before the first
     * "@", or "" if there is none: "Brno;#CZ%BM@5" gives "#CZ%BM".
     */
    public static String getCountryAndRegionShortcuts(String name) {
        String[] parts = name.split("@");
        parts = parts[0].split(";");
        if (parts.length > 1) {
            return parts[1];
        }
        return "";
    }

    /**
     * "#CZ%BM" and "#CZ" both give "CZ"; a section starting with "%" or anything else gives "".
     */
    public static String getCountryShortcut(String name) {
        String tmp = getCountryAndRegionShortcuts(name);
        if (tmp.startsWith("#")) {
            int idx = tmp.indexOf("%");
            if (idx >= 0) {
                return tmp.substring(1, idx);
            } else {
                return tmp.substring(1, tmp.length());
            }
        }
        return "";
    }

    /**
     * "%BM" and "#CZ%BM" give "BM"; "#CZ" without "%" gives "".
     */
    public static String getDistrictShortcut(String name) {
        String name2 = getCountryAndRegionShortcuts(name);
        if (name2.startsWith("%")) {
            return name2.substring(1, name2.length());
        } else if (name2.startsWith("#")) {
            int idx = name2.indexOf("%");
            if (idx >= 0) {
                return name2.substring(idx + 1, name2.length());
            }
        }
        return "";
    }

    /**
     * Builds localized text from the shortcut section. With "#country%district", the district is
     * looked up in the table of the uppercased country, or of "CZ" when the country is empty, and
     * a formatted district string is appended to the text RegionTables.getRegionName gives for the
     * country. With "#country" alone, only that text is returned. Any other section drops its
     * first character and is looked up as a "CZ" district; an unknown district gives "".
     */
    public static String getCountryAndRegion(Context context, String name) {
        String tmp = getCountryAndRegionShortcuts(name);
        if (tmp.isEmpty()) {
            return "";
        }
        String region;
        if (tmp.startsWith("#")) {
            int idx = tmp.indexOf("%");
            if (idx >= 0) {
                String country = tmp.substring(1, idx);
                String cou = "CZ";
                if (!country.isEmpty()) {
                    cou = country.toUpperCase();
                }
                String regionTmp = (String) ((ShortcutMap) RegionTables.BY_COUNTRY.get(cou)).get(tmp.substring(idx + 1, tmp.length()).toUpperCase());
                region = RegionTables.getRegionName(context, country, null);
                if (regionTmp != null && !regionTmp.isEmpty()) {
                    return region + ", " + context.getResources().getString(ErrorResIds.district, new Object[]{regionTmp});
                }
                return region;
            }
            return RegionTables.getRegionName(context, tmp.substring(1, tmp.length()), null);
        }
        String regionName = (String) ((ShortcutMap) RegionTables.BY_COUNTRY.get("CZ")).get(tmp.substring(1, tmp.length()).toUpperCase());
        if (regionName == null || regionName.isEmpty()) {
            return "";
        }
        return context.getResources().getString(ErrorResIds.district, new Object[]{regionName});
    }

    /**
     * "Brno;#CZ@5" gives 5 and a name without "@" gives 0; a non-numeric id after "@" throws
     * NumberFormatException.
     */
    public static int getListId(String name) {
        String[] parts = name.split("@");
        if (parts.length > 1) {
            return Integer.valueOf(parts[1]).intValue();
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares name, flag and both coordinates. Double.compare treats NaN as equal to NaN and
        // 0.0 as different from -0.0, which matches the doubleToLongBits values hashCode uses.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CrwsPlaces$CrwsObjectName that = (CrwsPlaces$CrwsObjectName) o;
        if (this.isUnconfirmed != that.isUnconfirmed) {
            return false;
        }
        if (Double.compare(that.lat, this.lat) != 0) {
            return false;
        }
        if (Double.compare(that.lng, this.lng) != 0) {
            return false;
        }
        return this.name != null ? this.name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        long temp;
        int result;
        int i = 0;
        int hashCode = this.name != null ? this.name.hashCode() : 0;
        if (this.isUnconfirmed) {
            i = 1;
        }
        result = (hashCode * 31) + i;
        temp = Double.doubleToLongBits(this.lat);
        result = (result * 31) + ((int) (temp ^ (temp >>> 32)));
        temp = Double.doubleToLongBits(this.lng);
        return (result * 31) + ((int) (temp ^ (temp >>> 32)));
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.name);
        parcel.write(this.isUnconfirmed);
    }

    public String getCompoundName() {
        return this.name;
    }

    /**
     * The name takes part in equals and hashCode, so an instance should not be renamed while it is
     * a key in a hash-based collection.
     */
    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public boolean getIsUnconfirmed() {
        return this.isUnconfirmed;
    }

    public String getTextForCrws(Context context) {
        // For "#loc:" names every "#" is removed, not only the leading one; other names get their
        // shortcuts moved into the bracketed tag.
        if (this.name.startsWith("#loc:")) {
            return this.name.replace("#", "");
        }
        return getNameWithCountryAndRegionShortcuts(this.name);
    }
}
