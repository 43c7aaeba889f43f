/*
 * Parses pipe-separated text into an immutable transport record: a type code, a name, a code, an
 * optional URL and a list of CrwsNamedId items, with value equality. parse splits the text, trims
 * each field, normalises the URL and passes the fifth field to parseItems, which reads id and
 * label pairs separated by '~'. Static helpers parse numbers without throwing and compare strings
 * null-safely. The type tests use the CrwsEnums.CrwsTrType codes by value.
 */
package cz.welnorex.jizdnirady.crws;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrwsTransportInfo {
    public final int type;
    public final String name;
    public final String code;
    public final String url;
    public final List items;

    public CrwsTransportInfo(int type, String name, String code, String url, List items) {
        this.type = type;
        this.name = name;
        this.code = code;
        this.url = url;
        // A null list becomes the shared empty list, so items is never null after construction.
        // That shared list cannot be modified.
        this.items = items != null ? items : Collections.EMPTY_LIST;
    }

    /**
     * Parses a transport info string.
     * Format: type|name|code|url|items
     * Items format: id~label~id~label...
     *
     * @param value raw string
     * @return parsed object or null if value cannot be parsed
     */
    public static CrwsTransportInfo parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        // The -1 limit keeps trailing empty fields, so 'a|b|' gives three tokens, and the empty
        // third token becomes an empty code.
        String[] tokens = value.split("\\|", -1);
        if (tokens.length < 3) {
            return null;
        }

        // A non-numeric type becomes 0 instead of failing; for example, 'x|Bus|B' gives type 0.
        int type = parseIntSafe(tokens[0]);
        String name = trimOrEmpty(tokens[1]);
        String code = trimOrEmpty(tokens[2]);
        String url = tokens.length > 3 ? trimOrEmpty(tokens[3]) : null;
        if (url != null && url.isEmpty()) {
            url = null;
        }
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }

        // Tokens after the fifth are ignored.
        List items = tokens.length > 4 ? parseItems(tokens[4]) : Collections.EMPTY_LIST;

        return new CrwsTransportInfo(type, name, code, url, items);
    }

    public static boolean isDigits(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Trims before parsing and returns 0 for null, blank or non-numeric text, since every
     * exception is caught.
     */
    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static List parseItems(String value) {
        if (value == null || value.trim().isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        List out = new ArrayList();
        String[] parts = value.split("~", -1);
        // Reads the parts two at a time, and an odd last part with no label is dropped; for
        // example, '5~Main~7' yields only (Main, 5).
        for (int i = 0; i + 1 < parts.length; i += 2) {
            String idOrLabel = parts[i].trim();
            String label = parts[i + 1].trim();
            int id = -1;

            // Only all-digit ids are accepted, so '-3' or 'a' leave id at -1 and the pair is
            // skipped. An empty label on a valid id falls back to the id text, so '12~' gives
            // ("12", 12).
            if (isDigits(idOrLabel)) {
                id = parseIntSafe(idOrLabel);
            }
            if (label.isEmpty() && id >= 0) {
                label = String.valueOf(id);
            }
            if (id >= 0) {
                out.add(new CrwsNamedId(label, id));
            }
        }
        return out;
    }

    /**
     * Two nulls count as equal; a null and a non-null are never equal.
     */
    public static boolean equalsNullSafe(String a, String b) {
        if (a == null && b == null) {
            return true;
        }
        return a != null && a.equals(b);
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CrwsTransportInfo)) return false;
        CrwsTransportInfo that = (CrwsTransportInfo) o;
        if (type != that.type) return false;
        if (!equalsNullSafe(name, that.name)) return false;
        if (!equalsNullSafe(code, that.code)) return false;
        if (!equalsNullSafe(url, that.url)) return false;
        // items is never null after construction, so this compares the lists element by element
        // with List.equals.
        if (this.items == null && that.items == null) {
            return true;
        }
        return this.items != null && this.items.equals(that.items);
    }

    public List getItems() {
        return items;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAir() {
        // 7 is CrwsEnums.CrwsTrType.AIR.
        return type == 7;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    public boolean isTrainBusOrMetro() {
        // 1, 2 and 5 are TRAIN, BUS and METRO in CrwsEnums.CrwsTrType.
        return type == 1 || type == 2 || type == 5;
    }
}
